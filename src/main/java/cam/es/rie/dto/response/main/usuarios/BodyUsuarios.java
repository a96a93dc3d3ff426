/*
 * A user summary taken from a list. It is the only user type here with setters, which cover every
 * field except expertSkills. It is Serializable so it can travel as an extra and live inside
 * Comment and Noticia.
 */
package cam.es.rie.dto.response.main.usuarios;

import cam.es.rie.dto.response.imagen.Image;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Usuario del listado; viaja como extra "USUARIO". expertSkills se lee como Map.
 */
public class BodyUsuarios implements Serializable {

    /**
     * Has the same key as User.hash and BodyLogin.hash.
     */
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
     * Declared as Object[], so Gson builds untyped elements rather than BodySkillFamilia objects.
     * Callers must cast them and read the values by key name, unlike User.expertSkills, whose
     * elements come typed. Nothing here converts the elements.
     */
    @SerializedName("expertSkills")
    @Expose
    private Object[] expertSkills;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Object[] getExpertSkills() {
        return expertSkills;
    }
}
