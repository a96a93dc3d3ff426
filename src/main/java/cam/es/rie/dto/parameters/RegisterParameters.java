/*
 * A plain mutable bean with one getter and one setter per field and no checks, so any field stays
 * null until some screen sets it. GrupoPrioritarioActivity fills expertSkills with a list of at
 * most one Skill. AvisoRegistro then sends the object with the photo and, when the reply succeeds,
 * stores getPassword() in the preferences. It implements Serializable, so every field type must be
 * Serializable as well (String, the String array, ArrayList, Skill, AccionRegistro); a field of
 * any other type would make passing the object as an intent extra fail.
 */
package cam.es.rie.dto.parameters;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Datos del registro y de la edición del perfil; viaja entre pantallas como extra "REGISTRO".
 */
public class RegisterParameters implements Serializable {

    private String name;

    private String surname;

    private String country;

    private String city;

    private String email;

    /**
     * AvisoRegistro reads this value after a successful registration and saves it with
     * Preferencias.setPassword.
     */
    private String password;

    /**
     * Kept apart from password; registration reads only password.
     */
    private String oldPassword;

    private String newPassword;

    private String code;

    private String deviceToken;

    /**
     * The setter and getter hand over the array reference itself and do not copy it.
     */
    private String[] language;

    /**
     * Holds the parameter Skill (code as text plus description), not the response skill type used
     * in the catalogue.
     */
    private ArrayList<Skill> skills;

    /**
     * GrupoPrioritarioActivity passes its own aportacionesMarcadas list here. Because the setter
     * keeps that reference, a later clear() in marcarAportacion also changes what this field
     * holds.
     */
    private ArrayList<Skill> expertSkills;

    private ArrayList<AccionRegistro> actions;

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

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String[] getLanguage() {
        return language;
    }

    public void setLanguage(String[] language) {
        this.language = language;
    }

    public ArrayList<Skill> getSkills() {
        return skills;
    }

    public void setSkills(ArrayList<Skill> skills) {
        this.skills = skills;
    }

    public ArrayList<Skill> getExpertSkills() {
        return expertSkills;
    }

    public void setExpertSkills(ArrayList<Skill> expertSkills) {
        this.expertSkills = expertSkills;
    }

    public ArrayList<AccionRegistro> getActions() {
        return actions;
    }

    public void setActions(ArrayList<AccionRegistro> actions) {
        this.actions = actions;
    }
}
