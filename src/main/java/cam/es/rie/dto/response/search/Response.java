package cam.es.rie.dto.response.search;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Resultado de la búsqueda; viaja como extra "RESULTADO".
 */
public class Response implements Serializable {

    @SerializedName("body")
    @Expose
    private Body body;

    public Body getBody() {
        return body;
    }
}
