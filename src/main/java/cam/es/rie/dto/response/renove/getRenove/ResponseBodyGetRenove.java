/*
 * Payload shared by ResponseGetRenove and ExampleGetRenove: the "common" counters plus the "body"
 * array of BodyGetRenove items.
 */
package cam.es.rie.dto.response.renove.getRenove;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseBodyGetRenove implements Serializable {

    @SerializedName("common")
    private CommonGetRenove common;
    /**
     * The explicit null matches the default; it stays null, not an empty array, when "body" is
     * missing.
     */
    @SerializedName("body")
    private BodyGetRenove[] body = null;

    public CommonGetRenove getCommon() {
        return common;
    }

    public void setCommon(CommonGetRenove common) {
        this.common = common;
    }

    public BodyGetRenove[] getBody() {
        return body;
    }

    public void setBody(BodyGetRenove[] body) {
        this.body = body;
    }

}
