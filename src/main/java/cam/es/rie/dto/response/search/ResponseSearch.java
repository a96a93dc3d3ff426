/*
 * Envelope of the search reply: a Short code, plus the result under "response". Response is
 * Serializable but this wrapper is not.
 */
package cam.es.rie.dto.response.search;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Respuesta de la búsqueda.
 */
public class ResponseSearch {

    @SerializedName("code")
    @Expose
    private Short code;

    @SerializedName("response")
    @Expose
    private Response response;

    public Short getCode() {
        return code;
    }

    public Response getResponse() {
        return response;
    }
}
