package cam.es.rie.dto.response.rememberPassword;

/**
 * Cuerpo de la recuperación de la contraseña; la app solo mira el código.
 */
public class BodyRememberPassword {
}
