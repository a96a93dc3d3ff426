package cam.es.rie.dto.parameters;

/**
 * Parámetros de un comentario nuevo o editado: id de la noticia (o del comentario) y texto.
 */
public class CommentNew {

    private String id;

    private String text;

    public void setId(String id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }
}
