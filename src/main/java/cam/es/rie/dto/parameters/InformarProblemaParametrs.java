/*
 * Carries the page and description of a problem report; the class has setters but no getters, so
 * its fields are only ever written.
 */
package cam.es.rie.dto.parameters;

/**
 * Parámetros del informe de un problema.
 */
public class InformarProblemaParametrs {

    private String page;

    private String description;

    public void setPage(String page) {
        this.page = page;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
