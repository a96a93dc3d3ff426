/*
 * Carries only a boxed status code, which is null when the JSON omits "code".
 */
package cam.es.rie.dto.response.main.problemas;

public class ResponseProblem {

    private Short code;

    public Short getCode() {
        return code;
    }

    public void setCode(Short code) {
        this.code = code;
    }
}
