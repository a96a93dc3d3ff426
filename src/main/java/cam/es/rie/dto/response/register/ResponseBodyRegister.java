/*
 * Holds the JSON "body" object as a BodyRegister; the accessors are named getBodyRegister and
 * setBodyRegister rather than after the field.
 */
package cam.es.rie.dto.response.register;

import com.google.gson.annotations.SerializedName;

public class ResponseBodyRegister {

    @SerializedName("body")
    BodyRegister body;

    public BodyRegister getBodyRegister() {
        return body;
    }

    public void setBodyRegister(BodyRegister body) {
        this.body = body;
    }
}
