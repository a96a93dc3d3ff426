/*
 * Keeps the "body" JSON value in a field typed Object, while the setter accepts only a Body array.
 */
package cam.es.rie.dto.response.renueva;

import com.google.gson.annotations.SerializedName;

public class ResponseBody {

    /**
     * Because the field is declared as Object, Gson fills it with generic lists, maps and
     * primitives rather than Body instances, so callers of getBody must cast or convert.
     */
    @SerializedName("body")
    private Object body;

    public Object getBody() {
        return body;
    }

    public void setBody(Body[] body) {
        this.body = body;
    }

}
