package cam.es.rie.dto.response.register;

import cam.es.rie.dto.response.imagen.Image;
import cam.es.rie.dto.response.login.Action;
import cam.es.rie.dto.response.skill.BodySkillFamilia;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Respuesta del registro y de la edición; Preferencias la guarda y la lee como BodyLogin.
 */
public class BodyRegister {

    @SerializedName("token")
    @Expose
    private String token;

    @SerializedName("hash")
    @Expose
    private String hash;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("surname")
    @Expose
    private String surname;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("city")
    @Expose
    private String city;

    @SerializedName("country")
    @Expose
    private String country;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("language")
    @Expose
    private String[] language;

    @SerializedName("image")
    @Expose
    private Image image;

    @SerializedName("skills")
    @Expose
    private BodySkillFamilia[] skills;

    @SerializedName("expertSkills")
    @Expose
    private BodySkillFamilia[] expertSkills;

    @SerializedName("actions")
    @Expose
    private Action[] actions;

    public String getMessage() {
        return message;
    }

    public BodySkillFamilia[] getSkills() {
        return skills;
    }

    public void setSkills(BodySkillFamilia[] skills) {
        this.skills = skills;
    }

    public BodySkillFamilia[] getExpertSkills() {
        return expertSkills;
    }

    public void setExpertSkills(BodySkillFamilia[] expertSkills) {
        this.expertSkills = expertSkills;
    }
}
