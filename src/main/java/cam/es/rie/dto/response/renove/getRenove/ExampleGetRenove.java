/*
 * Top-level mapping for the same "response" payload as ResponseGetRenove, except that the status
 * code is an Integer instead of a Short.
 */
package cam.es.rie.dto.response.renove.getRenove;

import com.google.gson.annotations.SerializedName;

public class ExampleGetRenove {

    @SerializedName("code")
    private Integer code;
    @SerializedName("response")
    private ResponseBodyGetRenove response;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public ResponseBodyGetRenove getResponse() {
        return response;
    }

    public void setResponse(ResponseBodyGetRenove response) {
        this.response = response;
    }

}
