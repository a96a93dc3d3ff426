package cam.es.rie.dto.response.register;

import cam.es.rie.dto.response.login.BodyLogin;
import cam.es.rie.dto.response.skill.BodySkillFamilia;

/**
 * Respuesta del registro y de la edición; Preferencias la guarda y la lee como BodyLogin.
 */
public class BodyRegister extends BodyLogin {

    public void setSkills(BodySkillFamilia[] skills) {
        this.skills = skills;
    }

    public void setExpertSkills(BodySkillFamilia[] expertSkills) {
        this.expertSkills = expertSkills;
    }
}
