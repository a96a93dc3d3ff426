/*
 * Unwraps the "body" JSON key into a BodyUsuarioDetalle; the getter returns null when that key is
 * missing.
 */
package cam.es.rie.dto.response.main.usuarios;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Cuerpo del detalle de un usuario.
 */
public class ResponseBodyUsuarioDetalle {

    @SerializedName("body")
    @Expose
    private BodyUsuarioDetalle bodyUsuarioDetalle;

    public BodyUsuarioDetalle getBodyUsuarioDetalle() {
        return bodyUsuarioDetalle;
    }
}
