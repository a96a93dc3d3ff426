/*
 * Holds four URL strings, each mapped by @SerializedName from the JSON keys cut1 to cut4, so
 * renaming a Java field does not change the keys it reads. It is Serializable so it can sit inside
 * the Serializable holders that embed it: Noticia, BodyUsuarios, Post and User.
 */
package cam.es.rie.dto.response.imagen;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Urls de los cortes de una imagen.
 */
public class Image implements Serializable {

    /**
     * Any cut whose key is missing from the JSON stays null, so callers must check it before
     * loading.
     */
    @SerializedName("cut1")
    @Expose
    private String cut1;

    @SerializedName("cut2")
    @Expose
    private String cut2;

    @SerializedName("cut3")
    @Expose
    private String cut3;

    @SerializedName("cut4")
    @Expose
    private String cut4;

    public String getCut1() {
        return cut1;
    }

    public void setCut1(String cut1) {
        this.cut1 = cut1;
    }

    public String getCut2() {
        return cut2;
    }

    public void setCut2(String cut2) {
        this.cut2 = cut2;
    }

    public String getCut3() {
        return cut3;
    }

    public void setCut3(String cut3) {
        this.cut3 = cut3;
    }

    public String getCut4() {
        return cut4;
    }

    public void setCut4(String cut4) {
        this.cut4 = cut4;
    }
}
