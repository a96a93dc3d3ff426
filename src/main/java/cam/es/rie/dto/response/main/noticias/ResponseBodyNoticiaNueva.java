/*
 * Gson wrapper that maps the JSON field "body" to the Noticia carried by details and
 * comment-delete replies.
 */
package cam.es.rie.dto.response.main.noticias;

import com.google.gson.annotations.SerializedName;

public class ResponseBodyNoticiaNueva {

    @SerializedName("body")
    Noticia bodyNoticia;

    public Noticia getBodyNoticia() {
        return bodyNoticia;
    }

    public void setBodyNoticia(Noticia bodyNoticia) {
        this.bodyNoticia = bodyNoticia;
    }

}
