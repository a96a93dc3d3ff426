/*
 * Gson-mapped wrapper that pairs a boxed status code with the payload found under the JSON
 * "response" key, plus a boolean flag.
 */
package cam.es.rie.dto.response.main.noticias;

import com.google.gson.annotations.SerializedName;

public class ResponseNoticiaNueva {

    private Short code;

    @SerializedName("response")
    private ResponseBodyNoticiaNueva responseNoticiaNueva;


    /**
     * Starts true through the field initializer, which Gson runs via the implicit no-arg
     * constructor, so it stays true when the JSON omits the key.
     */
    private boolean actualziar = true;


    public Short getCode() {
        return code;
    }

    public void setCode(Short code) {
        this.code = code;
    }

    public ResponseBodyNoticiaNueva getResponseNoticiaNueva() {
        return responseNoticiaNueva;
    }

    public void setResponseNoticiaNueva(ResponseBodyNoticiaNueva responseNoticiaNueva) {
        this.responseNoticiaNueva = responseNoticiaNueva;
    }

    public boolean isActualziar() {
        return actualziar;
    }

    public void setActualziar(boolean actualziar) {
        this.actualziar = actualziar;
    }
}
