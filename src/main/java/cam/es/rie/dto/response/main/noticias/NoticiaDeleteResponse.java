package cam.es.rie.dto.response.main.noticias;

/**
 * Respuesta del borrado de una noticia; la app solo lee su código.
 */
public class NoticiaDeleteResponse {
    private Short code;

    public Short getCode() {
        return code;
    }
}
