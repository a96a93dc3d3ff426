/*
 * Robolectric tests for the profile editing chain reached from the settings panel. The screens run
 * in order: personal data and passwords, spoken languages, contributions, expert skills, then
 * photo and actions, where the profile is saved. The before step logs in as Ana and opens the
 * first screen. abrirSiguiente stores each opened screen and the intent that opened it in two
 * parallel lists, and ultima, escribir, pulsar, avanzar and marcar act on the newest screen. After
 * saving, each result is passed back down the chain by hand, and both the stub server and the
 * stored login are checked.
 */
package cam.es.rie.main.perfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cam.es.rie.PruebaRie;
import cam.es.rie.R;
import cam.es.rie.dto.response.login.BodyLogin;
import cam.es.rie.login.LoginActivity;
import cam.es.rie.main.MainActivity;
import cam.es.rie.stub.ServidorStub;
import cam.es.rie.util.Preferencias;
import cam.es.rie.util.RieActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Editar el perfil desde la pestaña de configuración, pantalla a pantalla. */
public class PerfilTest extends PruebaRie {

    /**
     * Main screen of the logged-in session; the chain starts from the profile panel on its tab 3.
     */
    private MainActivity main;
    /** Pantallas abiertas de la cadena y el intent que abrió cada una. */
    private final List<Activity> pantallas = new ArrayList<>();
    /**
     * Parallel to pantallas: the intent at index i opened the screen at index i, so screen i-1 can
     * later receive the result of screen i.
     */
    private final List<Intent> pedidos = new ArrayList<>();

    @Before
    public void entrar() throws Exception {
        main = iniciarSesion("ana@rie.example", "ana12345");
        pestania(main, 3).findViewById(R.id.pnlPerfil).performClick();
        // Opens the first screen of the chain and stores it as pantallas[0].
        abrirSiguiente(main);
    }

    private Activity ultima() {
        // Would throw on an empty chain, which the before step rules out.
        return pantallas.get(pantallas.size() - 1);
    }

    private Activity abrirSiguiente(Activity desde) {
        // The intent is peeked and kept so the result can later be returned to desde with a
        // matching request.
        pedidos.add(shadowOf(desde).peekNextStartedActivity());
        pantallas.add(siguiente(desde));
        return ultima();
    }

    private void escribir(int id, String texto) {
        ((EditText) ultima().findViewById(id)).setText(texto);
    }

    /** Pulsa, en la última pantalla, el botón que lleva ese texto. */
    private void pulsar(int texto) {
        ArrayList<View> botones = new ArrayList<>();
        // Searches the whole window by displayed text, so buttons are found without their ids. If
        // nothing matches, get(0) throws.
        ultima().getWindow().getDecorView().findViewsWithText(botones, ultima().getString(texto), View.FIND_VIEWS_WITH_TEXT);
        botones.get(0).performClick();
    }

    private Activity avanzar() {
        pulsar(R.string.siguiente);
        // Meant only for steps expected to pass validation; refused steps use pulsar alone and
        // then check the toast.
        return abrirSiguiente(ultima());
    }

    /** Despliega la familia de la fila dada y pulsa la casilla de la skill. */
    private void marcar(int fila, int skill) {
        RecyclerView lista = (RecyclerView) ultima().findViewById(R.id.listAportaciones);
        // Scrolling alone doesn't bind the row. Measuring at the current size and laying out
        // forces a layout pass, so findViewHolderForAdapterPosition finds a holder for fila.
        lista.scrollToPosition(fila);
        lista.measure(View.MeasureSpec.makeMeasureSpec(lista.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(lista.getHeight(), View.MeasureSpec.EXACTLY));
        lista.layout(lista.getLeft(), lista.getTop(), lista.getRight(), lista.getBottom());
        View familia = lista.findViewHolderForAdapterPosition(fila).itemView;
        // The expand button is clicked only while the lines are hidden, so a second marcar on the
        // same row doesn't click it again.
        if (familia.findViewById(R.id.pnlLineas).getVisibility() != View.VISIBLE) {
            familia.findViewById(R.id.btnDesplegar).performClick();
        }
        // The skill box is found by its tag, an Integer equal to the skill code.
        familia.findViewWithTag(skill).performClick();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void editaDatosIdiomasAportacionesFotoYAccionesYLoGuarda() throws Exception {
        escribir(R.id.txtNombre, "Ana María");
        // The old password has to match the current one before the new pair is accepted.
        escribir(R.id.txtPassword, "ana12345");
        escribir(R.id.txtPasswordNew, "nueva123");
        escribir(R.id.txtPasswordNewAgain, "nueva123");
        assertTrue(avanzar() instanceof ConfiguracionIdiomaHablas);
        // Language buttons toggle; with es and en already chosen, this adds fr, as the idiomas
        // assertion below expects.
        ultima().findViewById(R.id.btnFrances).performClick();
        assertTrue(avanzar() instanceof ConfiguracionUsuariosAportacionesActivity);
        // Each click toggles a box: unticking 11 and ticking 22 leaves 21 and 22, as asserted on
        // skills below.
        marcar(0, 11);
        marcar(1, 22);
        assertTrue(avanzar() instanceof ConfiguracionUsuariosExpertActivity);
        marcar(2, 33);
        ConfiguracionFotoActivity foto = (ConfiguracionFotoActivity) avanzar();

        // Foto nueva de la galería, por el multipicker
        permitirFotos();
        foto.findViewById(R.id.imgUsuario).performClick();
        // Item 1 of the source dialog starts the gallery picker.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent galeria = shadowOf(foto).getNextStartedActivity();
        File elegida = new File(foto.getCacheDir(), "elegida.png");
        // Writes real image bytes, taken from another member's photo on the stub, so the chosen
        // file decodes as a picture.
        Files.write(elegida.toPath(), servidor.ficheros.get(servidor.miembros.get(1).imagen).datos);
        shadowOf(foto).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(elegida)));
        // The chosen image is processed asynchronously, and imageFile is set only once it is ready
        // for upload.
        esperar(() -> foto.imageFile != null);

        // Acciones: la segunda cambia y se añade una
        ViewGroup acciones = (ViewGroup) foto.findViewById(R.id.pnlAcciones);
        ((EditText) ((ViewGroup) acciones.getChildAt(1)).getChildAt(0)).setText("Traducción de carteles");
        // Adding a row appends a third action field at child 2, after the two existing ones.
        foto.findViewById(R.id.btnAnadir).performClick();
        ((EditText) ((ViewGroup) acciones.getChildAt(2)).getChildAt(0)).setText("Mercadillo solidario");
        // Kept to prove that the upload replaced the stored image id.
        String imagenAntes = servidor.miembros.get(0).imagen;
        foto.findViewById(R.id.btnSiguiente).performClick();
        esperar(foto::isFinishing);

        // Toda la cadena se cierra
        for (int i = pantallas.size() - 2; i >= 0; i--) {
            shadowOf(pantallas.get(i)).receiveResult(pedidos.get(i + 1), shadowOf(pantallas.get(i + 1)).getResultCode(), null);
            assertTrue(pantallas.get(i).isFinishing());
        }

        ServidorStub.Miembro ana = servidor.miembros.get(0);
        assertEquals("Ana María", ana.nombre);
        assertEquals(Arrays.asList("es", "en", "fr"), ana.idiomas);
        assertEquals(Arrays.asList("21", "22"), new ArrayList<>(ana.skills.keySet()));
        assertEquals(Arrays.asList("33"), new ArrayList<>(ana.expertas.keySet()));
        assertNotEquals(imagenAntes, ana.imagen);
        List<String> textos = new ArrayList<>();
        for (ServidorStub.Accion a : servidor.acciones) {
            if (a.autor.equals(ana.hash)) textos.add(a.texto);
        }
        // The first action is unchanged, the second is replaced and the third is the one added.
        assertEquals(Arrays.asList("Curso de programación en el barrio", "Traducción de carteles", "Mercadillo solidario"), textos);

        // The stored login is updated from the saved profile as well as the server copy.
        BodyLogin guardado = Preferencias.getLogin(main);
        assertEquals("Ana María", guardado.getName());
        assertEquals(Arrays.asList("es", "en", "fr"), Arrays.asList(guardado.getLanguage()));
        assertEquals(33, guardado.getExpertSkills()[0].getSkills().get(0).getCodSkill());
        assertEquals(3, guardado.getActions().length);
        // The stored cut3 image path ends with the new image id from the stub.
        assertTrue(guardado.getImage().getCut3().endsWith(ana.imagen));

        // Un segundo cambio en la misma sesión toma la nueva como actual
        pestania(main, 3).findViewById(R.id.pnlPerfil).performClick();
        abrirSiguiente(main);
        escribir(R.id.txtPassword, "ana12345");
        escribir(R.id.txtPasswordNew, "otra4567");
        escribir(R.id.txtPasswordNewAgain, "otra4567");
        pulsar(R.string.siguiente);
        // After the save ana12345 is no longer the current password, so this second edit rejects
        // it; nueva123 then passes.
        assertEquals(ultima().getString(R.string.password_old_incorrecto), toast());
        escribir(R.id.txtPassword, "nueva123");
        assertTrue(avanzar() instanceof ConfiguracionIdiomaHablas);

        // La nueva contraseña entra
        Preferencias.logOut(main);
        // Logging in again with the new password proves the change reached the stub.
        assertNotNull(iniciarSesion("ana@rie.example", "nueva123"));
    }

    /** Con el email ya escrito, rechaza una contraseña antigua errónea y luego una nueva mal repetida. */
    private void contraseniasRechazadas() throws Exception {
        // Wrong old password with a matching new pair: refused with password_old_incorrecto.
        escribir(R.id.txtPassword, "otra");
        escribir(R.id.txtPasswordNew, "nueva123");
        escribir(R.id.txtPasswordNewAgain, "nueva123");
        pulsar(R.string.siguiente);
        assertEquals(ultima().getString(R.string.password_old_incorrecto), toast());
        escribir(R.id.txtPassword, "ana12345");
        // Right old password, but the new pair differs by one character: refused with
        // password_new_no_coinciden.
        escribir(R.id.txtPasswordNewAgain, "nueva124");
        pulsar(R.string.siguiente);
        assertEquals(ultima().getString(R.string.password_new_no_coinciden), toast());
    }

    @Test
    public void losDatosSeCompruebanAntesDeSeguir() throws Exception {
        // A malformed email is refused by toast before any server call.
        escribir(R.id.txtEmail, "ana@");
        pulsar(R.string.siguiente);
        assertEquals(ultima().getString(R.string.email_no_valido), toast());

        escribir(R.id.txtEmail, "luis@rie.example");
        pulsar(R.string.siguiente);
        // An email that another member already uses is refused after the server check, shown
        // through mensajeMostrado rather than a toast.
        assertEquals(ultima().getString(R.string.email_existente), mensajeMostrado());

        escribir(R.id.txtEmail, "ana@rie.example");
        contraseniasRechazadas();
        // None of the refused attempts started the next screen.
        assertNull(shadowOf(ultima()).getNextStartedActivity());

        // Un email libre pasa la comprobación del servidor
        escribir(R.id.txtPasswordNew, "");
        escribir(R.id.txtPasswordNewAgain, "");
        escribir(R.id.txtEmail, "ana.garcia@rie.example");
        pulsar(R.string.siguiente);
        // The server check is asynchronous, so this waits until the next screen is requested.
        esperar(() -> shadowOf(ultima()).peekNextStartedActivity() != null);
        assertTrue(abrirSiguiente(ultima()) instanceof ConfiguracionIdiomaHablas);
    }

    @Test
    public void conOtroEmailLasContraseniasSeCompruebanIgualYUnErrorHttpNoRompe() throws Exception {
        escribir(R.id.txtEmail, "ana.garcia@rie.example");
        contraseniasRechazadas();
        // Lets pending background work finish, so a late start would be caught by the null check.
        dejarCorrer();
        assertNull(shadowOf(ultima()).getNextStartedActivity());

        // La comprobación del email responde con un error HTTP
        escribir(R.id.txtPasswordNewAgain, "nueva123");
        // fallan maps an API path to the HTTP status the stub returns for it.
        servidor.fallan.put("/api/user/checkEmail", 500);
        pulsar(R.string.siguiente);
        dejarCorrer();
        assertNull(shadowOf(ultima()).getNextStartedActivity());
        // The progress dialog must be dismissed on the error and not left showing.
        assertFalse(((RieActivity) ultima()).progress.isShowing());
    }

    @Test
    public void lasAccionesSonDeTextoYUnErrorHttpAlGuardarNoCierraLaSesion() throws Exception {
        // Passes data, languages, contributions and expert skills unchanged to reach the photo
        // screen.
        avanzar();
        avanzar();
        avanzar();
        ConfiguracionFotoActivity foto = (ConfiguracionFotoActivity) avanzar();
        foto.findViewById(R.id.btnAnadir).performClick();
        ViewGroup acciones = (ViewGroup) foto.findViewById(R.id.pnlAcciones);
        // Two existing actions plus the one just added.
        assertEquals(3, acciones.getChildCount());
        for (int i = 0; i < acciones.getChildCount(); i++) {
            // Only the class bits are compared, so flags such as capitalisation don't affect the
            // check.
            assertEquals(InputType.TYPE_CLASS_TEXT,
                    ((EditText) ((ViewGroup) acciones.getChildAt(i)).getChildAt(0)).getInputType() & InputType.TYPE_MASK_CLASS);
        }

        // Guardar responde con un error HTTP: la pantalla sigue abierta y la sesión también
        servidor.fallan.put("/api/user/edit", 500);
        foto.findViewById(R.id.btnSiguiente).performClick();
        dejarCorrer();
        assertFalse(foto.isFinishing());
        // An HTTP error keeps both the stored login and the password, unlike the session rejection
        // in the next test.
        assertNotNull(Preferencias.getLogin(foto));
        assertEquals("ana12345", Preferencias.getPassword(foto));
    }

    @Test
    public void sinIdiomasNiAportacionesNoSigueYUnRechazoAlGuardarVuelveAlAcceso() throws Exception {
        avanzar();
        ultima().findViewById(R.id.btnEspaniol).performClick();
        ultima().findViewById(R.id.btnIngles).performClick();
        pulsar(R.string.siguiente);
        // Unticking es and en leaves no language, so the step is refused with ha_de_rellenar.
        assertEquals(ultima().getString(R.string.ha_de_rellenar), toast());
        // Ticking en again makes the list valid.
        ultima().findViewById(R.id.btnIngles).performClick();
        avanzar();
        marcar(0, 11);
        marcar(1, 21);
        pulsar(R.string.siguiente);
        // Unticking 11 and 21 leaves no contribution, refused with indique_algun_valor; ticking 13
        // then allows the step to advance.
        assertEquals(ultima().getString(R.string.indique_algun_valor), toast());
        marcar(0, 13);
        avanzar();
        Activity foto = avanzar();

        // With no valid tokens the stub rejects the save, and that logs the user out.
        servidor.tokens.clear();
        foto.findViewById(R.id.btnSiguiente).performClick();
        esperar(foto::isFinishing);
        assertNull(Preferencias.getLogin(foto));
        // The stored password is cleared to an empty string.
        assertEquals("", Preferencias.getPassword(foto));
        assertTrue(siguiente(foto) instanceof LoginActivity);
        // The rejected save left the name on the stub unchanged.
        assertEquals("Ana", servidor.miembros.get(0).nombre);
    }
}
