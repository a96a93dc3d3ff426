/*
 * Two boxed interaction counters bound to the JSON keys "interactions" and "postInteractions";
 * ResponseBodyNoticiasListado uses this class for its "common" object.
 */
package cam.es.rie.dto.response.search;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Common implements Serializable {

    @SerializedName("interactions")
    @Expose
    private Integer interactions;
    @SerializedName("postInteractions")
    @Expose
    private Integer postInteractions;

    public Integer getPostInteractions() {
        return postInteractions;
    }

    public void setPostInteractions(Integer postInteractions) {
        this.postInteractions = postInteractions;
    }

    public Integer getInteractions() {
        return interactions;
    }

    public void setInteractions(Integer interactions) {
        this.interactions = interactions;
    }
}
