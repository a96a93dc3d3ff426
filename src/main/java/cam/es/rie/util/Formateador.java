package cam.es.rie.util;

import android.util.Patterns;

/**
 * Clase que nos proporcionará los diferentes formatos para cada campo.
 *
 */

public class Formateador {


    /**
     * Comprobar si un email es válido
     *
     * @return true Si es válido
     */
    public static final boolean isEmailValido(String email) {

        if (email == null || email.isEmpty())//Si está vacio es false
            return false;

        return Patterns.EMAIL_ADDRESS.matcher(email)
                .matches();
    }
}
