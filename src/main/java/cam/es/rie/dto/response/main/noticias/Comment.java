/*
 * One comment on a news item, with its id, author, text and datetime; datetime is kept as a raw
 * string and is not parsed here. It is Serializable because Noticia holds an array of these, and
 * serializing a Noticia needs every object it references, this author type included.
 */
package cam.es.rie.dto.response.main.noticias;

import cam.es.rie.dto.response.main.usuarios.BodyUsuarios;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Comentario de una noticia.
 */
public class Comment implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("user")
    @Expose
    private BodyUsuarios user;

    @SerializedName("text")
    @Expose
    private String text;

    @SerializedName("datetime")
    @Expose
    private String datetime;

    public String getId() {
        return id;
    }

    public BodyUsuarios getUser() {
        return user;
    }

    public String getText() {
        return text;
    }

    public String getDatetime() {
        return datetime;
    }
}
