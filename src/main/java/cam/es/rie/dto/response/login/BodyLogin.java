/*
 * The login reply, exposed through getters only. Apart from skills and expertSkills, every field
 * is private with no setter, so its value comes only from deserialization. BodyRegister extends
 * this class, and AvisoRegistro passes that reply to Preferencias.setLogin, which takes it as a
 * BodyLogin. Unlike BodyUsuarios, the class is not Serializable.
 */
package cam.es.rie.dto.response.login;

import cam.es.rie.dto.response.imagen.Image;
import cam.es.rie.dto.response.skill.BodySkillFamilia;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Datos del usuario logado (Preferencias lo guarda en json); message solo en los errores.
 */
public class BodyLogin {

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

    /**
     * AvisoRegistro reads this through BodyRegister when the code is not a success and shows the
     * text to the user.
     */
    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("language")
    @Expose
    private String[] language;

    @SerializedName("image")
    @Expose
    private Image image;

    /**
     * Protected, not private, because BodyRegister's setters assign it directly; making it private
     * would break that subclass. Each family's inner skills list starts empty.
     */
    @SerializedName("skills")
    @Expose
    protected BodySkillFamilia[] skills;

    /**
     * Also protected for BodyRegister.setExpertSkills.
     */
    @SerializedName("expertSkills")
    @Expose
    protected BodySkillFamilia[] expertSkills;

    @SerializedName("actions")
    @Expose
    private Action[] actions;

    public String getToken() {
        return token;
    }

    public String getHash() {
        return hash;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getEmail() {
        return email;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getMessage() {
        return message;
    }

    public String[] getLanguage() {
        return language;
    }

    public Image getImage() {
        return image;
    }

    public BodySkillFamilia[] getSkills() {
        return skills;
    }

    public BodySkillFamilia[] getExpertSkills() {
        return expertSkills;
    }

    public Action[] getActions() {
        return actions;
    }
}
