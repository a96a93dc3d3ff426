/*
 * Gson-mapped wrapper with a status code, a flag, and a "response" member whose declared type is
 * this same class, so each nested level parses with the same shape.
 */
package cam.es.rie.dto.response.main.noticias;

import com.google.gson.annotations.SerializedName;

public class ResponseNoticiaReaction {

    private Short code;

    @SerializedName("response")
    private ResponseNoticiaReaction responseNoticiaReaction;


    /**
     * True unless the parsed JSON or a setter supplies false.
     */
    private boolean actualziar = true;


    public Short getCode() {
        return code;
    }

    public void setCode(Short code) {
        this.code = code;
    }

    public ResponseNoticiaReaction getResponseNoticiaReaction() {
        return responseNoticiaReaction;
    }

    public void setResponseNoticiaReaction(ResponseNoticiaReaction responseNoticiaReaction) {
        this.responseNoticiaReaction = responseNoticiaReaction;
    }

    public boolean isActualziar() {
        return actualziar;
    }

    public void setActualziar(boolean actualziar) {
        this.actualziar = actualziar;
    }
}
