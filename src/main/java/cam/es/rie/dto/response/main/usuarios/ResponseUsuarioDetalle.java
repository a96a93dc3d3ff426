/*
 * Gson-mapped wrapper holding a status code and, under the JSON "response" key, a
 * ResponseBodyUsuarioDetalle payload; both stay null when their keys are missing.
 */
package cam.es.rie.dto.response.main.usuarios;

import com.google.gson.annotations.SerializedName;

public class ResponseUsuarioDetalle {

    /**
     * Boxed Short, so an absent code reads as null rather than zero.
     */
    private Short code;

    @SerializedName("response")
    private ResponseBodyUsuarioDetalle responseBodyUsuarioDetalle;


    public Short getCode() {
        return code;
    }

    public void setCode(Short code) {
        this.code = code;
    }

    public ResponseBodyUsuarioDetalle getResponseBodyUsuarioDetalle() {
        return responseBodyUsuarioDetalle;
    }

    public void setResponseBodyUsuarioDetalle(ResponseBodyUsuarioDetalle responseBodyUsuarioDetalle) {
        this.responseBodyUsuarioDetalle = responseBodyUsuarioDetalle;
    }

}
