/*
 * Pairs a status code with a ResponseBodyRememberPassword. Neither field is annotated, so any Gson
 * mapping uses the JSON keys code and responseBodyRememberPassword as spelled.
 */
package cam.es.rie.dto.response.rememberPassword;

public class ResponseRememberPassword {

    private Short code;
    private ResponseBodyRememberPassword responseBodyRememberPassword;

    public Short getCode() {
        return code;
    }

    public void setCode(Short code) {
        this.code = code;
    }

    public ResponseBodyRememberPassword getResponseBodyRememberPassword() {
        return responseBodyRememberPassword;
    }

    public void setResponseBodyRememberPassword(ResponseBodyRememberPassword responseBodyRememberPassword) {
        this.responseBodyRememberPassword = responseBodyRememberPassword;
    }
}
