/*
 * One question of a form. Its type is an Integer, so a missing key gives null, and unboxing that
 * null (for example in a switch) throws NullPointerException.
 */
package cam.es.rie.dto.response.renove.getRenove;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Pregunta de un formulario de renueva: type es un Constantes.CAMPO_TIPO_*, content las opciones.
 */
public class QuestionGetRenove implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("type")
    @Expose
    private Integer type;

    @SerializedName("title")
    @Expose
    private String title;

    /**
     * Null when the key is absent, so check it before iterating the options.
     */
    @SerializedName("content")
    @Expose
    private String[] content;

    public String getId() {
        return id;
    }

    public Integer getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String[] getContent() {
        return content;
    }
}
