/*
 * Robolectric tests for the settings tab of the main screen. Each test logs in as Ana in entrar
 * and takes tab 3, then clicks a panel and follows the screen that the click starts. The tests
 * check the two legal texts, a problem report sent to the stub server or refused, the language
 * change with its confirmation dialog and app relaunch, and logout. After each flow the assertions
 * read the stub's problemas and tokens and the stored preferences.
 */
package cam.es.rie.main.perfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cam.es.rie.PruebaRie;
import cam.es.rie.R;
import cam.es.rie.login.LoginActivity;
import cam.es.rie.main.MainActivity;
import cam.es.rie.stub.ServidorStub;
import cam.es.rie.util.Preferencias;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Los paneles de la pestaña de configuración. */
public class ConfiguracionTest extends PruebaRie {

    /**
     * Main screen after logging in as Ana; every test starts here and reads the activities it
     * starts.
     */
    private MainActivity main;
    /**
     * Content of tab index 3 of main, where every settings panel used here is looked up by id.
     */
    private View ajustes;

    @Before
    public void entrar() throws Exception {
        main = iniciarSesion("ana@rie.example", "ana12345");
        ajustes = pestania(main, 3);
    }

    /** Pulsa un panel de la configuración y abre la pantalla que lanza. */
    private Activity panel(int id) {
        ajustes.findViewById(id).performClick();
        return siguiente(main);
    }

    private String buscador(Activity principal) {
        // Reads the search field hint of a main screen, which shows the active locale: "Buscar" in
        // Spanish, "Search" in English.
        return ((EditText) principal.findViewById(R.id.txtBuscador)).getHint().toString();
    }

    @Test
    public void derechosYPoliticaMuestranSusTextos() {
        Activity derechos = panel(R.id.pnlDerechos);
        assertTrue(derechos instanceof DerechosActivity);
        assertEquals(main.getString(R.string.disclaim), ((TextView) derechos.findViewById(R.id.txtDisclaim)).getText().toString());
        Activity politica = panel(R.id.pnlPoliticas);
        assertTrue(politica instanceof PoliticaActivity);
        assertEquals(main.getString(R.string.politica), ((TextView) politica.findViewById(R.id.txtDisclaim)).getText().toString());
    }

    @Test
    public void informarProblemaEnviaCategoriaYTexto() throws Exception {
        Activity informe = panel(R.id.pnlInformarProblema);
        ((Spinner) informe.findViewById(R.id.cmbProblemas)).setSelection(1);
        // Runs pending main-looper work so the spinner's selection callback fires before the text
        // is typed and sent.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) informe.findViewById(R.id.txtProblema)).setText("La lista de miembros no carga");
        informe.findViewById(R.id.btnEnviar).performClick();
        // Sending is asynchronous, and the screen finishes only after the stub accepts the report.
        esperar(informe::isFinishing);
        assertEquals(informe.getString(R.string.problema_remitido), ShadowToast.getTextOfLatestToast());
        ServidorStub.Problema problema = servidor.problemas.get(0);
        assertEquals("a1f0c3e5b7d90001", problema.autor);
        // The category is sent as the text of the chosen spinner row, index 1 of tipos_problemas,
        // and the stub keeps it in its pagina field.
        assertEquals(informe.getResources().getStringArray(R.array.tipos_problemas)[1], problema.pagina);
        assertEquals("La lista de miembros no carga", problema.descripcion);
    }

    @Test
    public void unProblemaSinTextoORechazadoNoSeEnvia() throws Exception {
        Activity informe = panel(R.id.pnlInformarProblema);
        // With the text field empty the click is refused locally: a toast appears and nothing
        // reaches the server.
        informe.findViewById(R.id.btnEnviar).performClick();
        assertEquals(informe.getString(R.string.ha_de_rellenar), ShadowToast.getTextOfLatestToast());

        // Emptying the stub's tokens makes it reject the session, so this report, which has text,
        // is refused by the server instead.
        servidor.tokens.clear();
        ((EditText) informe.findViewById(R.id.txtProblema)).setText("No puedo publicar");
        informe.findViewById(R.id.btnEnviar).performClick();
        // Waits for the failure toast rather than for finishing, because a refused report must
        // leave the screen open.
        esperar(() -> informe.getString(R.string.problema_no_remitido).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(informe.isFinishing());
        assertTrue(servidor.problemas.isEmpty());
    }

    @Test
    @Config(qualifiers = "es")
    public void elInglesElegidoSeGuardaYRelanzaLaApp() throws Exception {
        // The es qualifier starts the app in Spanish, which gives the baseline hint.
        assertEquals("Buscar", buscador(main));
        ajustes.findViewById(R.id.pnlIdioma).performClick();
        // The request intent is peeked and kept so it can be handed back to main later with the
        // language screen's result code.
        Intent pedido = shadowOf(main).peekNextStartedActivity();
        Activity idioma = siguiente(main);
        idioma.findViewById(R.id.btnIngles).performClick();
        idioma.findViewById(R.id.btnAceptar).performClick();
        // button1 is the dialog's positive button, which confirms the change.
        pulsaDialogo(android.R.id.button1);
        assertTrue(idioma.isFinishing());
        assertEquals("en", Preferencias.getLanguage(idioma)[0]);

        // Delivering the result makes main finish and start the login screen, which opens a fresh
        // main in English.
        shadowOf(main).receiveResult(pedido, shadowOf(idioma).getResultCode(), null);
        assertTrue(main.isFinishing());
        Activity lanzador = siguiente(main);
        assertTrue(lanzador instanceof LoginActivity);
        MainActivity relanzada = (MainActivity) siguiente(lanzador);
        assertEquals("Search", buscador(relanzada));
        // The first child of the profile panel in the relaunched settings tab shows the English
        // label.
        assertEquals("Edit profile", ((TextView) ((ViewGroup) pestania(relanzada, 3)
                .findViewById(R.id.pnlPerfil)).getChildAt(0)).getText().toString());
    }

    @Test
    public void volverSinCambiarElIdiomaNoCambiaNada() throws Exception {
        ajustes.findViewById(R.id.pnlIdioma).performClick();
        Intent pedido = shadowOf(main).peekNextStartedActivity();
        Activity idioma = siguiente(main);
        // Backing out with nothing chosen finishes the screen without any dialog.
        idioma.onBackPressed();
        assertTrue(idioma.isFinishing());
        shadowOf(main).receiveResult(pedido, shadowOf(idioma).getResultCode(), null);

        // Elegido pero cancelado al confirmar
        idioma = panel(R.id.pnlIdioma);
        idioma.findViewById(R.id.btnIngles).performClick();
        idioma.onBackPressed();
        // button2 is the negative button, so the choice of English is discarded.
        pulsaDialogo(android.R.id.button2);
        assertTrue(idioma.isFinishing());
        shadowOf(main).receiveResult(pedido, shadowOf(idioma).getResultCode(), null);

        // After both cancelled paths main is untouched: it is not finishing, it starts nothing,
        // and both the language and the hint stay Spanish.
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("es", Preferencias.getLanguage(main)[0]);
        assertEquals("Buscar", buscador(main));
    }

    @Test
    public void salirTrasConfirmarBorraElLoginYAbreElAcceso() {
        ajustes.findViewById(R.id.pnlLogOut).performClick();
        // Declining the logout dialog keeps the stored login and starts nothing.
        pulsaDialogo(android.R.id.button2);
        assertNotNull(Preferencias.getLogin(main));
        assertNull(shadowOf(main).getNextStartedActivity());

        ajustes.findViewById(R.id.pnlLogOut).performClick();
        // Confirming clears the stored login, finishes main and opens the login screen with its
        // email field.
        pulsaDialogo(android.R.id.button1);
        assertNull(Preferencias.getLogin(main));
        assertTrue(main.isFinishing());
        Activity acceso = siguiente(main);
        assertTrue(acceso instanceof LoginActivity);
        assertFalse(acceso.isFinishing());
        assertNotNull(acceso.findViewById(R.id.txtEmail));
    }
}
