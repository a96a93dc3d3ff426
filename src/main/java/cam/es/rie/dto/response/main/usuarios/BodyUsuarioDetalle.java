/*
 * The user-detail payload, exposed through getters only. It has the same profile fields as
 * BodyLogin without token and hash, plus title. skills and expertSkills are typed families
 * (BodySkillFamilia), and actions reuses the login Action with its nullable Integer counters.
 * Unlike BodyUsuarios, the class is not Serializable, so it cannot be put into an intent extra as
 * is.
 */
package cam.es.rie.dto.response.main.usuarios;

import cam.es.rie.dto.response.imagen.Image;
import cam.es.rie.dto.response.login.Action;
import cam.es.rie.dto.response.skill.BodySkillFamilia;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Detalle de un usuario; title y message solo en las respuestas de error.
 */
public class BodyUsuarioDetalle {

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

    @SerializedName("title")
    @Expose
    private String title;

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
     * Both arrays are null when their key is absent. Only the inner skills list of each family
     * starts out empty.
     */
    @SerializedName("skills")
    @Expose
    private BodySkillFamilia[] skills;

    @SerializedName("expertSkills")
    @Expose
    private BodySkillFamilia[] expertSkills;

    @SerializedName("actions")
    @Expose
    private Action[] actions;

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

    public String getTitle() {
        return title;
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
