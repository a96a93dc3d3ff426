/*
 * Gson-mapped wrapper in which the "response" key feeds a ResponseBodyUsuarios payload, alongside
 * a boxed status code.
 */
package cam.es.rie.dto.response.main.usuarios;

import com.google.gson.annotations.SerializedName;

public class ResponseUsuarios {

    private Short code;

    /**
     * The field name differs from the JSON key, so this annotation is what binds the two.
     */
    @SerializedName("response")
    private ResponseBodyUsuarios responseBodyUsuarios;


    public Short getCode() {
        return code;
    }

    public void setCode(Short code) {
        this.code = code;
    }

    public ResponseBodyUsuarios getResponseBodyUsuarios() {
        return responseBodyUsuarios;
    }

    public void setResponseBodyUsuarios(ResponseBodyUsuarios responseBodyUsuarios) {
        this.responseBodyUsuarios = responseBodyUsuarios;
    }

}
