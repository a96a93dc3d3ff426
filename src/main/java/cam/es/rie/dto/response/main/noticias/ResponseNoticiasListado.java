/*
 * Envelope of the news-list reply: a Short code, plus the list body under the JSON key "response".
 * The Java field name differs from that key, so the @SerializedName is what binds it. Compare code
 * with equals, as AvisoRegistro does.
 */
package cam.es.rie.dto.response.main.noticias;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Respuesta del listado de noticias.
 */
public class ResponseNoticiasListado {

    @SerializedName("code")
    @Expose
    private Short code;

    @SerializedName("response")
    @Expose
    private ResponseBodyNoticiasListado responseNoticiasListado;

    public Short getCode() {
        return code;
    }

    public ResponseBodyNoticiasListado getResponseNoticiasListado() {
        return responseNoticiasListado;
    }
}
