/*
 * A form received from the server, made of plain strings for title, description, button,
 * background, footer and web, plus its questions. None of the strings is parsed or checked here.
 * The class is read-only and Serializable, and QuestionGetRenove is Serializable too, so the whole
 * form, questions included, can go into one extra.
 */
package cam.es.rie.dto.response.renove.getRenove;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Formulario de renueva; viaja como extra "RENOVE".
 */
public class BodyGetRenove implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("button")
    @Expose
    private String button;

    @SerializedName("background")
    @Expose
    private String background;

    @SerializedName("footer")
    @Expose
    private String footer;

    @SerializedName("web")
    @Expose
    private String web;

    /**
     * The element type must stay Serializable, or the form can no longer be passed as an extra.
     * The array is null when the key is absent.
     */
    @SerializedName("questions")
    @Expose
    private QuestionGetRenove[] questions;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getButton() {
        return button;
    }

    public String getBackground() {
        return background;
    }

    public String getFooter() {
        return footer;
    }

    public String getWeb() {
        return web;
    }

    public QuestionGetRenove[] getQuestions() {
        return questions;
    }
}
