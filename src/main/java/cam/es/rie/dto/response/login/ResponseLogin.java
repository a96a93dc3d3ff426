/*
 * Gson target for a login reply, holding a numeric code and the "response" object read through
 * ResponseBodyLogin.
 */
package cam.es.rie.dto.response.login;

import com.google.gson.annotations.SerializedName;

public class ResponseLogin {

    /**
     * Boxed Short, so a missing code key leaves this null, not zero.
     */
    private Short code;

    @SerializedName("response")
    private ResponseBodyLogin responseLogin;

    public Short getCode() {
        return code;
    }

    public void setCode(Short code) {
        this.code = code;
    }

    public ResponseBodyLogin getResponseLogin() {
        return responseLogin;
    }

    public void setResponseLogin(ResponseBodyLogin responseLogin) {
        this.responseLogin = responseLogin;
    }
}
