/*
 * Gson target for an email-check reply, holding a numeric code and the "response" object, whose
 * "body" is read through ResponseBodyCheckEmail.
 */
package cam.es.rie.dto.response.checkEmail;

import com.google.gson.annotations.SerializedName;

public class ResponseCheckEmail {

    /**
     * Boxed, so a reply without a code key leaves this null rather than 0, and unboxing that null
     * throws.
     */
    private Short code;

    @SerializedName("response")
    private ResponseBodyCheckEmail responseBodyCheckEmail;

    public Short getCode() {
        return code;
    }

    public void setCode(Short code) {
        this.code = code;
    }

    public ResponseBodyCheckEmail getResponseBodyCheckEmail() {
        return responseBodyCheckEmail;
    }

    public void setResponseBodyCheckEmail(ResponseBodyCheckEmail responseBodyCheckEmail) {
        this.responseBodyCheckEmail = responseBodyCheckEmail;
    }
}
