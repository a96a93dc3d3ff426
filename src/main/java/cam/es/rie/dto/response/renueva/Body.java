package cam.es.rie.dto.response.renueva;

/**
 * Cuerpo de la respuesta de renueva; la app no lo lee.
 */
public class Body {
}
