package cam.es.rie.dto.parameters;

/**
 * Parámetros de una reacción: id de la noticia o acción y tipo (0 love, 1 like, 2 dislike).
 */
public class ReactionParametro {

    private String id;

    private String type;

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }
}
