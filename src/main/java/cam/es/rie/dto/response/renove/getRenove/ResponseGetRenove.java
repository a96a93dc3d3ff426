/*
 * Wraps a ResponseBodyGetRenove under the JSON "response" key together with a Short status code;
 * the getter and setter names follow the field, not the key.
 */
package cam.es.rie.dto.response.renove.getRenove;

import com.google.gson.annotations.SerializedName;

public class ResponseGetRenove {

    private Short code;

    @SerializedName("response")
    private ResponseBodyGetRenove responseBodyGetRenove;


    public Short getCode() {
        return code;
    }

    public void setCode(Short code) {
        this.code = code;
    }

    public ResponseBodyGetRenove getResponseBodyGetRenove() {
        return responseBodyGetRenove;
    }

    public void setResponseBodyGetRenove(ResponseBodyGetRenove responseBodyGetRenove) {
        this.responseBodyGetRenove = responseBodyGetRenove;
    }
}
