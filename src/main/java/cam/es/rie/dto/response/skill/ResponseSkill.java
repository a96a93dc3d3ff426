/*
 * Top-level reply that couples a Short status code with the ResponseBodySkill found under the JSON
 * "response" key; both are null if their keys are missing.
 */
package cam.es.rie.dto.response.skill;

import com.google.gson.annotations.SerializedName;

public class ResponseSkill {

    private Short code;

    @SerializedName("response")
    private ResponseBodySkill response;


    public Short getCode() {
        return code;
    }

    public void setCode(Short code) {
        this.code = code;
    }

    public ResponseBodySkill getResponse() {
        return response;
    }

    public void setResponse(ResponseBodySkill response) {
        this.response = response;
    }
}
