/*
 * Gson-mapped reply with an Integer status code and a "response" object of type ResponseBody,
 * whose "body" field is left untyped.
 */
package cam.es.rie.dto.response.renueva;

import com.google.gson.annotations.SerializedName;

public class ResponseRenueva {

    @SerializedName("code")
    private Integer code;
    @SerializedName("response")
    private ResponseBody response;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public ResponseBody getResponse() {
        return response;
    }

    public void setResponse(ResponseBody response) {
        this.response = response;
    }

}
