package cam.es.rie.dto.response.checkEmail;

/**
 * Cuerpo de la comprobación del email; la app solo mira el código.
 */
public class BodyCheckEmail {
}
