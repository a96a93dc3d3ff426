/*
 * Serializable pair of boxed counters read from the JSON keys "interactions" and
 * "postInteractions"; each is null when its key is absent.
 */
package cam.es.rie.dto.response.renove.getRenove;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable is needed because ResponseBodyGetRenove is Serializable and holds one of these;
 * otherwise Java serialization of that object would throw NotSerializableException.
 */
public class CommonGetRenove implements Serializable {

    @SerializedName("interactions")
    private Integer interactions;

    @SerializedName("postInteractions")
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
