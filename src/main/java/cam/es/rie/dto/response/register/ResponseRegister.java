/*
 * Top-level reply parsed by Gson: a status code plus the "response" object, a ResponseBodyRegister
 * that in turn wraps the JSON "body" content.
 */
package cam.es.rie.dto.response.register;

import com.google.gson.annotations.SerializedName;

public class ResponseRegister {

    private Short code;

    @SerializedName("response")
    private ResponseBodyRegister response;

    public Short getCode() {
        return code;
    }

    public void setCode(Short code) {
        this.code = code;
    }

    public ResponseBodyRegister getResponse() {
        return response;
    }

    public void setResponse(ResponseBodyRegister response) {
        this.response = response;
    }


}
