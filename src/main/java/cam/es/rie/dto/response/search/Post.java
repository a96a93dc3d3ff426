/*
 * A matching post with its id, text, image and author. The author is a search User, not a
 * BodyUsuarios as in Noticia, so its expertSkills arrive as typed BodySkillFamilia objects. The
 * class has no counters or comments.
 */
package cam.es.rie.dto.response.search;

import cam.es.rie.dto.response.imagen.Image;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Noticia encontrada.
 */
public class Post implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("user")
    @Expose
    private User user;

    @SerializedName("text")
    @Expose
    private String text;

    @SerializedName("image")
    @Expose
    private Image image;

    public String getId() {
        return id;
    }

    public User getUser() {
        return user;
    }

    public String getText() {
        return text;
    }

    public Image getImage() {
        return image;
    }
}
