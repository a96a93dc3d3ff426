package cam.es.rie.dto.parameters;

/**
 * Parámetros de la recuperación de la contraseña.
 */
public class RememberPasswordParameters {

    private String email;

    public void setEmail(String email) {
        this.email = email;
    }
}
