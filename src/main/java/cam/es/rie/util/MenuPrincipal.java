package cam.es.rie.util;

/**
 * Interfaz utilizada para forzar la visibilidad del menú principal (botones anterior, recargar...)
 */
public interface MenuPrincipal {
    /**
     * Activar la visibilidad del menú principal.
     */
    public void onSetVisible();
}
