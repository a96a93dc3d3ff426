/*
 * A read-only action object filled from JSON. Its three counters and its reaction are Integer
 * wrappers, so a missing key leaves null rather than 0. Unboxing that null into an int throws
 * NullPointerException. Noticia's int fields fall back to 0 instead.
 */
package cam.es.rie.dto.response.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Acción de un usuario con sus reacciones; reaction es la del usuario logado (-1 ninguna).
 */
public class Action {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("text")
    @Expose
    private String text;

    @SerializedName("likes")
    @Expose
    private Integer likes;

    @SerializedName("dislikes")
    @Expose
    private Integer dislikes;

    @SerializedName("loves")
    @Expose
    private Integer loves;

    /**
     * Uses the same codes as Noticia's reaction: 0 love, 1 like, 2 dislike.
     */
    @SerializedName("reaction")
    @Expose
    private Integer reaction;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public Integer getLikes() {
        return likes;
    }

    public Integer getDislikes() {
        return dislikes;
    }

    public Integer getLoves() {
        return loves;
    }

    public Integer getReaction() {
        return reaction;
    }
}
