package cam.es.rie.dto.parameters;

import java.io.Serializable;

/**
 * Acción del usuario enviada en el registro y en la edición del perfil.
 */
public class AccionRegistro implements Serializable {

    private String id;

    private String text;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
