/*
 * A news item with its author, image, counters and comments. The counters and the reaction are
 * primitive int, so a key missing from the JSON leaves 0. Only reaction has a setter: setReaction
 * changes just that value, while likes, dislikes and loves keep the numbers received.
 */
package cam.es.rie.dto.response.main.noticias;

import cam.es.rie.dto.response.imagen.Image;
import cam.es.rie.dto.response.main.usuarios.BodyUsuarios;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Noticia; reaction es la del usuario logado (0 love, 1 like, 2 dislike, -1 ninguna).
 */
public class Noticia implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("user")
    @Expose
    private BodyUsuarios user;

    @SerializedName("text")
    @Expose
    private String text;

    @SerializedName("image")
    @Expose
    private Image image;

    @SerializedName("likes")
    @Expose
    private int likes;

    @SerializedName("dislikes")
    @Expose
    private int dislikes;

    @SerializedName("loves")
    @Expose
    private int loves;

    /**
     * An absent key leaves 0, which is the love code and not -1, so a reply without this key reads
     * as a love.
     */
    @SerializedName("reaction")
    @Expose
    private int reaction;

    /**
     * Null when the key is absent, so check it before iterating.
     */
    @SerializedName("comments")
    @Expose
    private Comment[] comments;

    public String getId() {
        return id;
    }

    public BodyUsuarios getUser() {
        return user;
    }

    public String getText() {
        return text;
    }

    public Image getImage() {
        return image;
    }

    public int getLikes() {
        return likes;
    }

    public int getDislikes() {
        return dislikes;
    }

    public int getLoves() {
        return loves;
    }

    public int getReaction() {
        return reaction;
    }

    public void setReaction(int reaction) {
        this.reaction = reaction;
    }

    public Comment[] getComments() {
        return comments;
    }
}
