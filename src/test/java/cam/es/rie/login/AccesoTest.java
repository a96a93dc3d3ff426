/*
 * Tests start-up, login and password recovery against ServidorStub, driving real views through the
 * PruebaRie helpers. The @Before method in PruebaRie starts a fresh server for each test, so
 * entries put in servidor.fallan and saved server state do not carry over between tests.
 * Preferencias, however, is read across launches, and some tests depend on that.
 */
package cam.es.rie.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import cam.es.rie.PruebaRie;
import cam.es.rie.R;
import cam.es.rie.dto.response.login.BodyLogin;
import cam.es.rie.main.MainActivity;
import cam.es.rie.util.Preferencias;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Arranque, acceso y recuperación de la contraseña, contra el stand-in del servidor. */
public class AccesoTest extends PruebaRie {

    /** Escribe el correo (y la contraseña si se da) y pulsa el botón de seguir. */
    private void enviar(Activity pantalla, String email, String password) {
        ((EditText) pantalla.findViewById(R.id.txtEmail)).setText(email);
        // Recovery tests pass null so that only the email field is written.
        if (password != null) {
            ((EditText) pantalla.findViewById(R.id.txtPassword)).setText(password);
        }
        pantalla.findViewById(R.id.btnSiguiente).performClick();
    }

    /** Comprueba el toast y que no se envió nada (ni proceso en curso ni pantalla nueva). */
    private void rechazado(Activity pantalla, int texto) throws Exception {
        // Validation runs synchronously in the click handler, so the toast is already there.
        assertEquals(pantalla.getString(texto), ShadowToast.getTextOfLatestToast());
        // After 25 idle passes with no dialog and no started activity, nothing can have gone to
        // the server.
        dejarCorrer();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(pantalla).peekNextStartedActivity());
    }

    @Test
    public void conElAccesoGuardadoArrancaEnLaPrincipalYTrasSalirEnElAcceso() throws Exception {
        // The first login saves the login and password in Preferencias. This second launcher start
        // therefore takes the saved-credentials branch of onCreate.
        iniciarSesion("ana@rie.example", "ana12345");
        Activity lanzador = abrirLanzador();
        // abrirInicio calls finish right after startActivity. siguiente then resolves the
        // "es.cam.rie.Inicio" action to MainActivity.
        assertTrue(lanzador.isFinishing());
        assertTrue(siguiente(lanzador) instanceof MainActivity);

        // Lo que borra la salida desde Configuración
        Preferencias.logOut(lanzador);
        // Once logOut has cleared the saved access, onCreate skips the shortcut and builds the
        // form.
        Activity acceso = abrirLanzador();
        assertTrue(acceso instanceof LoginActivity && !acceso.isFinishing());
        assertTrue(acceso.findViewById(R.id.txtEmail).isShown());
    }

    @Test
    public void unMiembroEntraYQuedanGuardadosSuAccesoYSuContrasenia() throws Exception {
        MainActivity main = iniciarSesion("ana@rie.example", "ana12345");
        BodyLogin login = Preferencias.getLogin(main);
        // servidor.tokens maps each issued token to a member hash, so the saved token must lead
        // back to this member.
        assertEquals("a1f0c3e5b7d90001", servidor.tokens.get(login.getToken()));
        assertEquals("Ana", login.getName());
        assertEquals("ana@rie.example", login.getEmail());
        // The password comes from the text field in onResponse, not from the server reply.
        assertEquals("ana12345", Preferencias.getPassword(main));
    }

    @Test
    public void contraseniaErroneaMuestraElMensajeDelServidor() throws Exception {
        Activity acceso = abrirLanzador();
        enviar(acceso, "ana@rie.example", "otra1234");
        // A non-success code shows the server's own text. setLogin runs only on CODE_SUCCESS, so
        // nothing is stored.
        assertEquals("El correo o la contraseña no son correctos", mensajeMostrado());
        assertNull(shadowOf(acceso).peekNextStartedActivity());
        assertNull(Preferencias.getLogin(acceso));
    }

    @Test
    public void campoVacioOCorreoInvalidoAvisanSinEnviar() throws Exception {
        Activity acceso = abrirLanzador();
        // The cases are an empty email, an empty password, and an address with no @. Each case
        // reuses the same screen, and each newer toast replaces the previous one.
        enviar(acceso, "", "ana12345");
        rechazado(acceso, R.string.ha_de_rellenar);
        enviar(acceso, "ana@rie.example", "");
        rechazado(acceso, R.string.ha_de_rellenar);
        enviar(acceso, "ana.rie.example", "ana12345");
        rechazado(acceso, R.string.email_no_valido);
    }

    /** Abre la recuperación desde la pantalla de acceso. */
    private Activity recuperar() {
        Activity acceso = abrirLanzador();
        // The click starts the recovery screen, and siguiente builds it from the started intent.
        acceso.findViewById(R.id.btnRecuperar).performClick();
        return siguiente(acceso);
    }

    @Test
    public void correoConocidoRecibeLaConfirmacion() throws Exception {
        Activity recuperar = recuperar();
        enviar(recuperar, "ana@rie.example", null);
        assertEquals(recuperar.getString(R.string.email_correctamente), mensajeMostrado());
        // Accepting with button1 finishes the screen. Polling is needed because finishing may only
        // happen after the looper runs.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        esperar(() -> recuperar.isFinishing());
    }

    @Test
    public void recuperarConCorreoVacioInvalidoODesconocidoAvisa() throws Exception {
        Activity recuperar = recuperar();
        enviar(recuperar, "", null);
        rechazado(recuperar, R.string.ha_de_rellenar);
        enviar(recuperar, "ana.rie.example", null);
        rechazado(recuperar, R.string.email_no_valido);
        // This address passes the local checks, so it reaches the server. The rejection then comes
        // back as a dialog, not a toast, and the screen stays open.
        enviar(recuperar, "nadie@rie.example", null);
        assertEquals(recuperar.getString(R.string.email_no_valido), mensajeMostrado());
        assertTrue(!recuperar.isFinishing());
    }

    @Test
    public void unErrorDelServidorAlEntrarOAlRecuperarSeAvisa() throws Exception {
        // For a 500 reply Retrofit gives a null body. onResponse hands that to onFailure, which
        // shows R.string.error.
        servidor.fallan.put("/api/user/login", 500);
        Activity acceso = abrirLanzador();
        enviar(acceso, "ana@rie.example", "ana12345");
        assertEquals(acceso.getString(R.string.error), mensajeMostrado());
        assertNull(shadowOf(acceso).peekNextStartedActivity());
        // Without dismissing it, the still-showing old dialog would satisfy the next
        // mensajeMostrado before the recovery dialog appears.
        ShadowDialog.getLatestDialog().dismiss();

        servidor.fallan.put("/api/user/rememberPassword", 500);
        Activity recuperar = recuperar();
        enviar(recuperar, "ana@rie.example", null);
        assertEquals(recuperar.getString(R.string.error), mensajeMostrado());
        assertTrue(!recuperar.isFinishing());
    }
}
