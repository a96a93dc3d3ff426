/*
 * Holds two static helpers. md5 turns a string into the lowercase hexadecimal MD5 digest of its
 * bytes. getIdiomaDescripcion maps a two-letter language code to a localized language name from
 * string resources.
 */
package cam.es.rie.util;

import android.content.Context;

import cam.es.rie.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Codificador {
    /**
     * Codificar en md5
     */
    public final static String md5(String texto){
        // Stays empty, and is returned as is, when the MD5 algorithm is unavailable.
        String encriptado="";

        try{
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Uses the platform default charset. A null texto throws NullPointerException, since
            // only NoSuchAlgorithmException is caught.
            md.update(texto.getBytes());
            byte[] messageDigest = md.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte b : messageDigest) {
                // Masking with 0xFF maps the signed byte into 0..255, so -1 gives "ff" rather than
                // "ffffffff". Padding turns 0x0A's "a" into "0a", so the 16 digest bytes always
                // give 32 characters.
                String h = Integer.toHexString(0xFF & b);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            encriptado = hexString.toString();
        }catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }

        return encriptado;
    }

    /**
     * Codes are compared case-sensitively, and a null codigo throws. An unlisted code such as "ja"
     * comes back as "JA".
     */
    public static String getIdiomaDescripcion(String codigo, Context contexto) {
        if (codigo.equals("es")) {
            return contexto.getString(R.string.ESPAÑOL);
        } else if (codigo.equals("en")) {
            return contexto.getString(R.string.INGLES);
        } else if (codigo.equals("de")) {
            return contexto.getString(R.string.ALEMAN);
        } else if (codigo.equals("fr")) {
            return contexto.getString(R.string.FRANCES);
        } else if (codigo.equals("zh")) {
            return contexto.getString(R.string.CHINO);
        } else if (codigo.equals("pt")) {
            return contexto.getString(R.string.PORTUGUES);
        } else if (codigo.equals("ru")) {
            return contexto.getString(R.string.RUSO);
        } else if (codigo.equals("ar")) {
            return contexto.getString(R.string.ARABE);
        } else if (codigo.equals("it")) {
            return contexto.getString(R.string.ITALIANO);
        } else {
            return codigo.toUpperCase();
        }
    }
}
