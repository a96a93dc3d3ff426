package cam.es.rie.dto.parameters;

/**
 * Parámetros de la búsqueda.
 */
public class SearchParameters {

    private String search;

    public void setSearch(String search) {
        this.search = search;
    }
}
