/*
 * Gson-mapped wrapper for the object found under the JSON key "body".
 */
package cam.es.rie.dto.response.checkEmail;

import com.google.gson.annotations.SerializedName;

public class ResponseBodyCheckEmail {

    /**
     * Without this annotation, Gson would look for a key named after the field instead of "body".
     */
    @SerializedName("body")
    BodyCheckEmail bodyCheckEmail;


    public BodyCheckEmail getBodyCheckEmail() {
        return bodyCheckEmail;
    }

    public void setBodyCheckEmail(BodyCheckEmail bodyLogin) {
        this.bodyCheckEmail = bodyLogin;
    }
}
