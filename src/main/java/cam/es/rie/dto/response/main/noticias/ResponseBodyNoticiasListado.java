/*
 * Gson-mapped holder for a list response. The JSON "body" array fills bodyNoticias, and the
 * "common" object, matched by its field name, fills common.
 */
package cam.es.rie.dto.response.main.noticias;

import cam.es.rie.dto.response.search.Common;

import com.google.gson.annotations.SerializedName;

public class ResponseBodyNoticiasListado {

    @SerializedName("body")
    Noticia[] bodyNoticias;
    Common common;

    public Noticia[] getBodyNoticias() {
        return bodyNoticias;
    }

    public void setBodyNoticias(Noticia[] bodyNoticias) {
        this.bodyNoticias = bodyNoticias;
    }

    public Common getCommon() {
        return common;
    }

    public void setCommon(Common common) {
        this.common = common;
    }
}
