/*
 * Holds one BodyRememberPassword; with no SerializedName, a Gson parse binds it to a JSON key
 * spelled exactly like the field name.
 */
package cam.es.rie.dto.response.rememberPassword;

public class ResponseBodyRememberPassword {

    BodyRememberPassword bodyRememberPassword;

    public BodyRememberPassword getBodyRememberPassword() {
        return bodyRememberPassword;
    }

    public void setBodyRememberPassword(BodyRememberPassword bodyRememberPassword) {
        this.bodyRememberPassword = bodyRememberPassword;
    }
}
