package cam.es.rie;

import static org.junit.Assert.assertTrue;

import cam.es.rie.login.LoginActivity;

import org.junit.Test;

/** J1: la actividad de inicio del manifiesto es la pantalla de acceso. */
public class ArranqueTest extends PruebaRie {

    @Test
    public void elLanzadorAbreLaPantallaDeAcceso() {
        assertTrue(abrirLanzador() instanceof LoginActivity);
    }
}
