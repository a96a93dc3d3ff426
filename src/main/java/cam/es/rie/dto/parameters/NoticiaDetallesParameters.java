/*
 * Parameter object carrying one id string, which stays null until setId is called.
 */
package cam.es.rie.dto.parameters;

public class NoticiaDetallesParameters {

    String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
