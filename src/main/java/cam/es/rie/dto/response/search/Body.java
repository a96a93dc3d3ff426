/*
 * Search results, split into posts and users. Both are List fields decoded from JSON, and an
 * absent key leaves null, not an empty list.
 */
package cam.es.rie.dto.response.search;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Noticias y usuarios encontrados.
 */
public class Body implements Serializable {

    @SerializedName("posts")
    @Expose
    private List<Post> posts;

    @SerializedName("users")
    @Expose
    private List<User> users;

    public List<Post> getPosts() {
        return posts;
    }

    public List<User> getUsers() {
        return users;
    }
}
