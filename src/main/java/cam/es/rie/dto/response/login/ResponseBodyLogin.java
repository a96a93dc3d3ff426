/*
 * Gson-mapped wrapper for the login object found under the JSON key "body".
 */
package cam.es.rie.dto.response.login;

import com.google.gson.annotations.SerializedName;

public class ResponseBodyLogin {

    /**
     * The annotation binds the "body" key, so the field name itself plays no part in parsing.
     */
    @SerializedName("body")
    BodyLogin bodyLogin;

    public BodyLogin getBodyLogin() {
        return bodyLogin;
    }

    public void setBodyLogin(BodyLogin bodyLogin) {
        this.bodyLogin = bodyLogin;
    }
}
