/*
 * Shared constants for the whole application: server base address, preferences file name, a size
 * limit, a success code, numeric field-type codes, target image dimensions and the code of the
 * 'otros' skill family.
 */
package cam.es.rie.util;

/**
 * Constantes generales para toda la aplicación
 *
 */
public class Constantes {
    public static final String URL_SERVIDOR = "http://servidor.example/";

    /**
     * Name of the private SharedPreferences file that Preferencias uses for every key it stores.
     */
    public static final String ARCHIVO_CONFIGURACION = "RieConf";

    public static final int MAX_SIZE_PHOTES_KB = 1000;

    public static final Short CODE_SUCCESS = 100;

    public static final Integer CAMPO_TIPO_TEXTO = 0;
    public static final Integer CAMPO_TIPO_ARCHIVO = 1;
    public static final Integer CAMPO_TIPO_CHECKBOX = 2;
    public static final Integer CAMPO_TIPO_SELECT = 3;
    public static final Integer CAMPO_TIPO_NUMERO = 4;
    public static final Integer CAMPO_TIPO_DATE = 5;
    public static final Integer CAMPO_TIPO_TEXTAREA = 6;

    //Valores de las imagen
    public static int DESIRE_WIDTH=500;
    public static int DESIRE_HEIGTH=500;

    //CODIGO APORTACION DE SKILLS 'OTROS'
    public static String CODIGO_APORTACION_OTROS = "9999";



}
