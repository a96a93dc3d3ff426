/*
 * Holds the user array under "body" and a search Common object under "common". Either one is null
 * when its key is absent.
 */
package cam.es.rie.dto.response.main.usuarios;

import cam.es.rie.dto.response.search.Common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Cuerpo del listado de usuarios.
 */
public class ResponseBodyUsuarios {

    @SerializedName("body")
    @Expose
    private BodyUsuarios[] bodyUsuarios;

    @SerializedName("common")
    @Expose
    private Common common;

    public BodyUsuarios[] getBodyUsuarios() {
        return bodyUsuarios;
    }

    public Common getCommon() {
        return common;
    }
}
