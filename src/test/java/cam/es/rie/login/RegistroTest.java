/*
 * Walks the multi-screen sign-up against ServidorStub: personal data, languages and actions, a
 * skill table, a group screen, then photo and access code, ending in AvisoRegistro, which
 * registers and opens MainActivity. hastaLaFoto drives the first four screens, foto feeds back a
 * picture result, aviso accepts the conditions and moves on, and registrado checks what the server
 * stored. Each screen is opened by hand from the intent the previous one started, so the helpers
 * must run in that order. The tests cover a valid code, the rejections at each step, and the
 * no-code route through ObtenerCodigoActivity.
 */
package cam.es.rie.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cam.es.rie.PruebaRie;
import cam.es.rie.R;
import cam.es.rie.main.MainActivity;
import cam.es.rie.stub.ServidorStub;
import cam.es.rie.util.Preferencias;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registro con código de acceso y sin código, pantalla a pantalla, contra el stand-in. */
public class RegistroTest extends PruebaRie {

    private void escribir(Activity pantalla, int id, String texto) {
        ((EditText) pantalla.findViewById(id)).setText(texto);
    }

    /** Pulsa el botón que lleva ese texto (los de seguir no tienen id). */
    private void pulsar(Activity pantalla, int texto) {
        // findViewsWithText can match several views carrying the same text. The last match is
        // clicked, so the button must come after any label with that text in the view tree.
        ArrayList<View> botones = new ArrayList<>();
        pantalla.getWindow().getDecorView().findViewsWithText(botones, pantalla.getString(texto), View.FIND_VIEWS_WITH_TEXT);
        botones.get(botones.size() - 1).performClick();
    }

    private void avisa(Activity pantalla, int texto) {
        // Only the most recent toast is compared, so earlier toasts do not matter.
        assertEquals(pantalla.getString(texto), ShadowToast.getTextOfLatestToast());
    }

    /** Pulsa seguir y espera a la pantalla siguiente, que abre. */
    private Activity seguir(final Activity pantalla, int texto) throws Exception {
        pulsar(pantalla, texto);
        // The next screen opens only after the click's work is done, which may include a server
        // check, so this polls until an intent is started.
        esperar(() -> shadowOf(pantalla).peekNextStartedActivity() != null);
        return siguiente(pantalla);
    }

    /** Despliega la familia de la fila dada y marca la casilla de la skill. */
    private void marcar(Activity pantalla, int fila, int skill) {
        // Idling lets the RecyclerView lay out its rows first. findViewHolderForAdapterPosition
        // returns null for a row that is not bound yet.
        shadowOf(Looper.getMainLooper()).idle();
        View familia = ((RecyclerView) pantalla.findViewById(R.id.listAportaciones))
                .findViewHolderForAdapterPosition(fila).itemView;
        familia.findViewById(R.id.btnDesplegar).performClick();
        // Skill checkboxes are found by an Integer tag. findViewWithTag compares with equals, so
        // the autoboxed int matches.
        familia.findViewWithTag(skill).performClick();
    }

    /**
     * Recorre el registro, como un miembro, hasta la pantalla de la foto y el código; con errores
     * prueba antes en cada paso lo que rechaza.
     */
    private LoginFotoActivity hastaLaFoto(String email, boolean errores) throws Exception {
        Activity acceso = abrirLanzador();
        acceso.findViewById(R.id.btnRegistro).performClick();
        Activity datos = siguiente(acceso);
        if (errores) {
            // With every field empty, the first check to fail is the one for missing fields.
            pulsar(datos, R.string.siguiente);
            avisa(datos, R.string.ha_de_rellenar);
        }
        escribir(datos, R.id.txtNombre, "Eva");
        escribir(datos, R.id.txtApellidos, "Pérez Sanz");
        escribir(datos, R.id.txtPais, "España");
        escribir(datos, R.id.txtCiudad, "Leganés");
        escribir(datos, R.id.txtPassword, "eva12345");
        if (errores) {
            // A malformed address is caught locally with a toast. An address the server already
            // knows comes back as the email_existente dialog.
            escribir(datos, R.id.txtEmail, "eva.rie.example");
            pulsar(datos, R.string.siguiente);
            avisa(datos, R.string.email_no_valido);
            escribir(datos, R.id.txtEmail, "ana@rie.example");
            pulsar(datos, R.string.siguiente);
            assertEquals(datos.getString(R.string.email_existente), mensajeMostrado());
        }
        // The final email must be unknown to the server, or registration stops here.
        escribir(datos, R.id.txtEmail, email);

        Activity idioma = seguir(datos, R.string.siguiente);
        if (errores) {
            // The stored languages end up as es and en even though only English is clicked on the
            // plain path. The test therefore relies on Spanish being selected on arrival. The
            // first click clears it, leaving no language and giving the toast, and the second
            // click selects it again.
            idioma.findViewById(R.id.btnEspaniol).performClick();
            pulsar(idioma, R.string.siguiente);
            avisa(idioma, R.string.ha_de_rellenar);
            idioma.findViewById(R.id.btnEspaniol).performClick();
        }
        idioma.findViewById(R.id.btnIngles).performClick();
        escribir(idioma, R.id.txtAccion1, "Taller de radio");
        idioma.findViewById(R.id.btnAnadir).performClick();
        ViewGroup acciones = (ViewGroup) idioma.findViewById(R.id.pnlAcciones);
        // btnAnadir appends a row whose first child is the new action's EditText. The assertion
        // checks that it takes plain text.
        EditText nueva = (EditText) ((ViewGroup) acciones.getChildAt(acciones.getChildCount() - 1)).getChildAt(0);
        assertEquals(InputType.TYPE_CLASS_TEXT, nueva.getInputType() & InputType.TYPE_MASK_CLASS);
        nueva.setText("Banco de tiempo");

        Activity tabla = seguir(idioma, R.string.siguiente);
        if (errores) {
            pulsar(tabla, R.string.siguiente);
            avisa(tabla, R.string.indique_algun_valor);
        }
        // Row 0 gets skill 12 and row 1 gets skill 22. DONE on txtAnadir then adds the free-text
        // skill, which registrado expects under key 34.
        marcar(tabla, 0, 12);
        marcar(tabla, 1, 22);
        EditText otra = (EditText) tabla.findViewById(R.id.txtAnadir);
        otra.setText("Carpintería");
        otra.onEditorAction(EditorInfo.IME_ACTION_DONE);

        Activity grupo = seguir(tabla, R.string.siguiente);
        if (errores) {
            // This screen's button has an id, unlike the previous ones. Only skill 12 is marked,
            // matching the single expert key checked later.
            grupo.findViewById(R.id.btnSiguiente).performClick();
            avisa(grupo, R.string.indique_algun_valor);
        }
        marcar(grupo, 0, 12);
        grupo.findViewById(R.id.btnSiguiente).performClick();
        return (LoginFotoActivity) siguiente(grupo);
    }

    /** Elige la foto con la cámara o la galería (multipicker) y la devuelve como resultado. */
    private void foto(final LoginFotoActivity foto, boolean camara) throws Exception {
        // Storage permissions are granted before the picker opens, because both the gallery and
        // the camera ask for them.
        permitirFotos();
        foto.findViewById(R.id.imgUsuario).performClick();
        // List item 0 is the camera and item 1 is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camara ? 0 : 1);
        Intent pedido = shadowOf(foto).getNextStartedActivity();
        Intent resultado = new Intent();
        if (camara) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pedido.getAction());
            // The camera result carries a 60×60 bitmap in the "data" extra.
            resultado.putExtra("data", Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
        } else {
            File elegida = new File(foto.getCacheDir(), "elegida.png");
            // The gallery case copies the first seeded member's image bytes to a file and returns
            // its file URI.
            Files.write(elegida.toPath(), servidor.ficheros.get(servidor.miembros.get(0).imagen).datos);
            resultado.setData(Uri.fromFile(elegida));
        }
        shadowOf(foto).receiveResult(pedido, Activity.RESULT_OK, resultado);
        // imageFile is set only after the result has been processed, which may finish later on the
        // main looper.
        esperar(() -> foto.imageFile != null);
    }

    /** Pulsa seguir en la foto y devuelve el aviso del registro. */
    private AvisoRegistro aviso(LoginFotoActivity foto) {
        // The conditions must be checked, or the screen stays with a toast and does not open
        // AvisoRegistro.
        foto.findViewById(R.id.chkAceptarCondiciones).performClick();
        foto.findViewById(R.id.btnSiguiente).performClick();
        return (AvisoRegistro) siguiente(foto);
    }

    /** Espera a que el aviso abra la principal y comprueba lo que guarda el stand-in del nuevo miembro. */
    private ServidorStub.Miembro registrado(final Activity aviso, String email, byte[] imagen) throws Exception {
        esperar(() -> shadowOf(aviso).peekNextStartedActivity() != null);
        MainActivity main = (MainActivity) siguiente(aviso);
        // The newest member is assumed to be the last entry added to servidor.miembros.
        ServidorStub.Miembro m = servidor.miembros.get(servidor.miembros.size() - 1);
        assertEquals(email, m.email);
        assertEquals(Arrays.asList("es", "en"), m.idiomas);
        // Skills must arrive in this order: the two table choices, then the free-text one.
        assertEquals(Arrays.asList("12", "22", "34"), new ArrayList<>(m.skills.keySet()));
        assertEquals("Carpintería", m.skills.get("34"));
        assertEquals(Arrays.asList("12"), new ArrayList<>(m.expertas.keySet()));
        List<String> acciones = new ArrayList<>();
        for (ServidorStub.Accion a : servidor.acciones) {
            // Only actions authored by this member's hash count, in the order they were entered.
            if (a.autor.equals(m.hash)) acciones.add(a.texto);
        }
        assertEquals(Arrays.asList("Taller de radio", "Banco de tiempo"), acciones);
        assertArrayEquals(imagen, servidor.ficheros.get(m.imagen).datos);
        // Registration must also log the member in: the saved token maps back to the new hash.
        assertEquals(m.hash, servidor.tokens.get(Preferencias.getToken(main)));
        assertEquals("eva12345", Preferencias.getPassword(main));
        return m;
    }

    @Test
    public void conCodigoSeRegistraEntraYPuedeVolverAEntrar() throws Exception {
        LoginFotoActivity foto = hastaLaFoto("eva@rie.example", false);
        foto(foto, true);
        // This code is consumed, which leaves RIE-1001 and RIE-1003 in servidor.codigos.
        escribir(foto, R.id.txtCodAcceso, "RIE-1002");
        AvisoRegistro aviso = aviso(foto);
        // With a code given, AvisoRegistro hides its message and registers straight away.
        assertEquals(View.GONE, aviso.findViewById(R.id.lblMensaje).getVisibility());
        registrado(aviso, "eva@rie.example", Files.readAllBytes(foto.imageFile.toPath()));
        assertEquals(Arrays.asList("RIE-1001", "RIE-1003"), servidor.codigos);

        // Logging out and back in proves that the new email and password work for login.
        Preferencias.logOut(aviso);
        iniciarSesion("eva@rie.example", "eva12345");
    }

    @Test
    public void cadaPasoRechazaLoQueFaltaYElServidorUnCodigoErroneo() throws Exception {
        LoginFotoActivity foto = hastaLaFoto("eva@rie.example", true);
        // The photo screen checks in this order: conditions, then image, then code.
        foto.findViewById(R.id.btnSiguiente).performClick();
        avisa(foto, R.string.aceptar_condiciones);
        foto.findViewById(R.id.chkAceptarCondiciones).performClick();
        foto.findViewById(R.id.btnSiguiente).performClick();
        avisa(foto, R.string.seleccione_imagen);
        foto(foto, true);
        foto.findViewById(R.id.btnSiguiente).performClick();
        avisa(foto, R.string.indique_codigo);

        escribir(foto, R.id.txtCodAcceso, "RIE-9999");
        foto.findViewById(R.id.btnSiguiente).performClick();
        // AvisoRegistro opens even for a bad code. The server's rejection is then shown there, and
        // neither a member nor a code changes.
        AvisoRegistro aviso = (AvisoRegistro) siguiente(foto);
        assertEquals("The access code is not valid", mensajeMostrado());
        assertEquals(3, servidor.miembros.size());
        assertEquals(3, servidor.codigos.size());
        assertEquals(null, shadowOf(aviso).peekNextStartedActivity());

        // Un error HTTP del servidor al registrar se avisa y no registra a nadie
        ShadowDialog.getLatestDialog().dismiss();
        // A 500 on the register path shows R.string.error, and no member is added. The same photo
        // screen can still start AvisoRegistro again.
        servidor.fallan.put("/api/user/register", 500);
        foto.findViewById(R.id.btnSiguiente).performClick();
        aviso = (AvisoRegistro) siguiente(foto);
        assertEquals(aviso.getString(R.string.error), mensajeMostrado());
        assertEquals(3, servidor.miembros.size());
        assertEquals(null, shadowOf(aviso).peekNextStartedActivity());
    }

    @Test
    public void sinCodigoPideUnoNuevoORecuperaElSuyoYSeRegistra() throws Exception {
        // These are parallel arrays: pass 0 asks for a new code and pass 1 recovers an existing
        // one.
        int[] botones = {R.id.btnConseguirCodigo, R.id.btnRecuperarCodigo};
        String[] pedidos = {"new", "recover"};
        for (int i = 0; i < 2; i++) {
            String email = pedidos[i] + "@rie.example";
            LoginFotoActivity foto = hastaLaFoto(email, false);
            foto(foto, false);
            // Ticking chkNoTengoCodigo sends the flow to ObtenerCodigoActivity instead of
            // AvisoRegistro.
            foto.findViewById(R.id.chkNoTengoCodigo).performClick();
            foto.findViewById(R.id.chkAceptarCondiciones).performClick();
            foto.findViewById(R.id.btnSiguiente).performClick();
            Activity obtener = siguiente(foto);
            assertTrue(obtener instanceof ObtenerCodigoActivity);
            obtener.findViewById(botones[i]).performClick();

            // El aviso se muestra y no se envía nada hasta aceptarlo
            Activity aviso = siguiente(obtener);
            assertEquals(View.VISIBLE, aviso.findViewById(R.id.lblMensaje).getVisibility());
            dejarCorrer();
            assertEquals(3 + i, servidor.miembros.size());
            aviso.findViewById(R.id.btnSiguiente).performClick();
            registrado(aviso, email, Files.readAllBytes(foto.imageFile.toPath()));
            // servidor.solicitudesCodigo records one "kind:email" entry per request, in pass
            // order.
            assertEquals(pedidos[i] + ":" + email, servidor.solicitudesCodigo.get(i));
            Preferencias.logOut(aviso);
        }
        // Neither route consumes a seeded code.
        assertEquals(3, servidor.codigos.size());
    }
}
