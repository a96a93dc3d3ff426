package cam.es.rie.dto.parameters;

/**
 * Parámetros de la comprobación del email.
 */
public class CheckEmailParameters {

    private String email;

    public void setEmail(String email) {
        this.email = email;
    }
}
