package cam.es.rie.dto.response.main.noticias;

/**
 * Respuesta del borrado de una noticia; la app no la lee.
 */
public class NoticiaDeleteResponse {
}
