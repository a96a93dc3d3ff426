/*
 * Serializable value object describing one skill: a numeric code, a description text, and a family
 * code kept as a String.
 */
package cam.es.rie.dto.response.skill;

import java.io.Serializable;

public class Skill implements Serializable {

    /**
     * Primitive int, so it reads 0 rather than null when never set.
     */
    private int codSkill;
    private String desSkill;
    private String codFamilia;

    public int getCodSkill() {
        return codSkill;
    }

    public void setCodSkill(int codSkill) {
        this.codSkill = codSkill;
    }

    public String getDesSkill() {
        return desSkill;
    }

    public void setDesSkill(String desSkill) {
        this.desSkill = desSkill;
    }

    public String getCodFamilia() {
        return codFamilia;
    }

    public void setCodFamilia(String codFamilia) {
        this.codFamilia = codFamilia;
    }

}
