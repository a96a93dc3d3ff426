/*
 * A user found by the search. It has the same summary fields as BodyUsuarios but is read-only. It
 * is Serializable because Post embeds it as its author.
 */
package cam.es.rie.dto.response.search;

import cam.es.rie.dto.response.imagen.Image;
import cam.es.rie.dto.response.skill.BodySkillFamilia;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Usuario encontrado.
 */
public class User implements Serializable {

    @SerializedName("hash")
    @Expose
    private String hash;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("surname")
    @Expose
    private String surname;

    @SerializedName("city")
    @Expose
    private String city;

    @SerializedName("country")
    @Expose
    private String country;

    @SerializedName("image")
    @Expose
    private Image image;

    /**
     * Unlike BodyUsuarios, this is typed as BodySkillFamilia, so Gson builds real objects whose
     * getters work. Each family's skills list starts empty, so callers can iterate it without a
     * null check.
     */
    @SerializedName("expertSkills")
    @Expose
    private BodySkillFamilia[] expertSkills;

    public String getHash() {
        return hash;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public Image getImage() {
        return image;
    }

    public BodySkillFamilia[] getExpertSkills() {
        return expertSkills;
    }
}
