/*
 * Parameter object carrying one lastId string, which stays null until setLastId is called.
 */
package cam.es.rie.dto.parameters;

public class GetNoticiasParametro {

    private String lastId;

    public String getLastId() {
        return lastId;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }
}
