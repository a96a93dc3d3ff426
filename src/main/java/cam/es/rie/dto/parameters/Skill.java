package cam.es.rie.dto.parameters;

import java.io.Serializable;

/**
 * Skill enviada al servidor: código (número en texto) y descripción.
 */
public class Skill implements Serializable {

    private String code;

    private String descripcion;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
