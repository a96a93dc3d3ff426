/*
 * Holds the JSON "body" array as an ArrayList of BodySkillFamilia, which the accessors return and
 * replace by reference.
 */
package cam.es.rie.dto.response.skill;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResponseBodySkill {

    @SerializedName("body")
    ArrayList<BodySkillFamilia> body;

    public ArrayList<BodySkillFamilia> getBody() {
        return body;
    }

    public void setBody(ArrayList<BodySkillFamilia> body) {
        this.body = body;
    }
}
