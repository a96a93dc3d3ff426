package cam.es.rie.dto.parameters;

/**
 * Parámetros del login; la contraseña va ya en md5.
 */
public class LoginParameters {

    private String email;

    private String password;

    private String deviceToken;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
