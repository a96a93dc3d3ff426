/*
 * One family of the skill catalogue: a code, a description and a list of response-side Skill
 * items. GrupoPrioritarioActivity walks every family and its skills, and turns a match into a
 * parameter Skill whose code is that number written as text.
 */
package cam.es.rie.dto.response.skill;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Familia de skills (o skill suelta del servidor: code y descripcion); skills nunca es null.
 */
public class BodySkillFamilia implements Serializable {

    @SerializedName("code")
    @Expose
    private String code;

    @SerializedName("descripcion")
    @Expose
    private String descripcion;

    /**
     * Starts as an empty list, so a family decoded without this key can be iterated without a null
     * check.
     */
    @SerializedName("skills")
    @Expose
    private ArrayList<Skill> skills = new ArrayList<>();

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public ArrayList<Skill> getSkills() {
        return skills;
    }
}
