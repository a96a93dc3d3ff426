/*
 * Robolectric tests for the renewal tab: the list of forms loaded from the stub, the form screen
 * built from their questions, and the proposal sent. abrirFormulario logs in, selects tab 1, waits
 * for the list and opens the chosen row. campo then finds each built field by the question tagged
 * on it. The tests cover field types, date and spinner input, the storage permission and file
 * picker, size and type handling of uploads, web-link forms, HTTP errors and expired sessions, and
 * then read the stub's propuestas and ficheros.
 */
package cam.es.rie.main.renueva;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.InputType;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cam.es.rie.PruebaRie;
import cam.es.rie.R;
import cam.es.rie.dto.response.renove.getRenove.QuestionGetRenove;
import cam.es.rie.login.LoginActivity;
import cam.es.rie.main.MainActivity;
import cam.es.rie.stub.ServidorStub;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Pestaña de renovación, formulario construido y propuesta enviada. */
public class RenuevaTest extends PruebaRie {

    /** Entra como Ana, abre la pestaña de renovación, elige el formulario de la fila dada y lo abre. */
    private RenuevaActivity abrirFormulario(int fila) throws Exception {
        // Each call logs in anew, so every test using it starts from a fresh main screen.
        final MainActivity main = iniciarSesion("ana@rie.example", "ana12345");
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        final ListView lista = (ListView) main.findViewById(R.id.listRenueva);
        // The forms arrive asynchronously; the list is used only once its four rows exist.
        esperar(() -> lista.getChildCount() == 4);
        // Selects the row the way a tap would; btnAccion then opens the selected form.
        lista.performItemClick(lista.getChildAt(fila), fila, fila);
        main.findViewById(R.id.btnAccion).performClick();
        return (RenuevaActivity) siguiente(main);
    }

    /** Campo del formulario construido para la pregunta dada. */
    private static View campo(View vista, String pregunta) {
        // A field is recognised by the QuestionGetRenove stored as its tag, compared by question
        // id.
        if (vista.getTag() instanceof QuestionGetRenove && ((QuestionGetRenove) vista.getTag()).getId().equals(pregunta)) {
            return vista;
        }
        // Depth-first pre-order search through view groups: the first match wins, and null means
        // no field exists for that question.
        for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
            View v = campo(((ViewGroup) vista).getChildAt(i), pregunta);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void rellenaYEnviaUnaPropuesta() throws Exception {
        final RenuevaActivity renueva = abrirFormulario(1);
        View form = renueva.findViewById(R.id.pnlFormulario);
        assertEquals("Propuesta de mejora", ((TextView) renueva.findViewById(R.id.lblTitulo)).getText().toString());
        assertEquals("ENVIAR PROPUESTA", ((TextView) renueva.findViewById(R.id.btnSiguiente)).getText().toString());
        // Question types map to input types: q3 gets the phone keyboard and q2 the multi-line
        // flag.
        assertEquals(InputType.TYPE_CLASS_PHONE, ((EditText) campo(form, "q3")).getInputType());
        assertTrue((((EditText) campo(form, "q2")).getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
        // The spinner for q5 offers three entries.
        assertEquals(3, ((Spinner) campo(form, "q5")).getAdapter().getCount());
        assertEquals("Quiero participar en ella", ((CheckBox) campo(form, "q6")).getText().toString());
        // The file field q7 is not focusable and takes no typing; it is filled through the picker
        // below.
        assertFalse(campo(form, "q7").isFocusable());
        ((EditText) campo(form, "q1")).setText("Bancos en la plaza");
        ((EditText) campo(form, "q2")).setText("Poner bancos a la sombra");
        ((EditText) campo(form, "q3")).setText("12");
        campo(form, "q4").performClick();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker month is zero-based, so month 9 appears as 10 in the day/month/year text
        // asserted below.
        fecha.updateDate(2024, 9, 7);
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted date-set callback so the field text is updated before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("07/10/2024", ((EditText) campo(form, "q4")).getText().toString());
        ((Spinner) campo(form, "q5")).setSelection(1);
        campo(form, "q6").performClick();

        // Fichero: pide el permiso, se concede y se elige el documento
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        campo(form, "q7").performClick();
        // With storage mounted, tapping q7 first asks for write permission.
        ShadowActivity.PermissionsRequest pide = shadowOf(renueva).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pide.requestedPermissions);
        // Robolectric records the request without answering it, so the test grants the permission
        // in the shadow application and delivers the result to the activity itself.
        shadowOf(renueva.getApplication()).grantPermissions(pide.requestedPermissions);
        renueva.onRequestPermissionsResult(pide.requestCode, pide.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The granted permission leads straight to a content picker.
        Intent elegir = shadowOf(renueva).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, elegir.getAction());
        // The document is written under the app's external pictures directory so FileProvider can
        // serve it.
        File doc = new File(renueva.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "plano.pdf");
        byte[] datos = "%PDF-1.4 plano".getBytes(StandardCharsets.ISO_8859_1);
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write(datos);
        }
        // A content URI, as a real picker would return, rather than a file path.
        Uri uri = FileProvider.getUriForFile(renueva, "com.example.android.fileprovider", doc);
        shadowOf(renueva).receiveResult(elegir, Activity.RESULT_OK, new Intent().setData(uri));
        // The file name appears in q7 only after the selection has been processed asynchronously.
        esperar(() -> !((EditText) campo(form, "q7")).getText().toString().isEmpty());
        assertTrue(((EditText) campo(form, "q7")).getText().toString().endsWith("plano.pdf"));

        renueva.findViewById(R.id.btnSiguiente).performClick();
        esperar(() -> renueva.isFinishing());
        assertEquals(renueva.getString(R.string.Propuesta_remitida), ShadowToast.getTextOfLatestToast());
        ServidorStub.Propuesta p = servidor.propuestas.get(0);
        // The proposal is recorded against form id 1.
        assertEquals("1", p.formulario);
        assertEquals("Bancos en la plaza", p.respuestas.get("q1"));
        assertEquals("Poner bancos a la sombra", p.respuestas.get("q2"));
        assertEquals("12", p.respuestas.get("q3"));
        assertEquals("07/10/2024", p.respuestas.get("q4"));
        // Spinner index 1 is sent as its entry text.
        assertEquals("Ciudad", p.respuestas.get("q5"));
        // A ticked checkbox is sent as 1.
        assertEquals("1", p.respuestas.get("q6"));
        // The file answer is a key into ficheros, and the stored bytes must equal the ones
        // written.
        assertArrayEquals(datos, servidor.ficheros.get(p.ficheros.get("q7")).datos);
    }

    @Test
    public void campoVacioAvisaYSinPermisoNoHayFichero() throws Exception {
        final RenuevaActivity renueva = abrirFormulario(1);
        View form = renueva.findViewById(R.id.pnlFormulario);
        ((EditText) campo(form, "q1")).setText("Bancos en la plaza");
        // Only q1 is filled, so the send is refused with a dialog whose message is read from
        // android.R.id.message.
        renueva.findViewById(R.id.btnSiguiente).performClick();
        assertEquals(renueva.getString(R.string.ha_de_rellenar), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        // Lets any background work run, to prove nothing was sent late.
        dejarCorrer();
        assertTrue(servidor.propuestas.isEmpty());
        assertFalse(renueva.isFinishing());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        campo(form, "q7").performClick();
        ShadowActivity.PermissionsRequest pide = shadowOf(renueva).getLastRequestedPermission();
        // Clears intents started earlier so the null check below sees only what the denial starts.
        shadowOf(renueva).clearNextStartedActivities();
        // Denying the permission shows permiso_almacenamiento and starts no picker.
        renueva.onRequestPermissionsResult(pide.requestCode, pide.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(renueva.getString(R.string.permiso_almacenamiento), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(renueva).getNextStartedActivity());
    }

    @Test
    public void formularioConDireccionWebLaAbre() throws Exception {
        // Row 3 is a form that carries a web address.
        final RenuevaActivity renueva = abrirFormulario(3);
        assertEquals("Convocatoria abierta", ((TextView) renueva.findViewById(R.id.lblTitulo)).getText().toString());
        // Its button opens the address with ACTION_VIEW and finishes the screen without sending
        // anything.
        renueva.findViewById(R.id.btnSiguiente).performClick();
        Intent web = shadowOf(renueva).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://www.example.org/convocatoria"), web.getData());
        assertTrue(renueva.isFinishing());
        dejarCorrer();
        assertTrue(servidor.propuestas.isEmpty());
    }

    @Test
    public void unErrorHttpOSalirConLosFormulariosPendientesNoRompe() throws Exception {
        final MainActivity main = iniciarSesion("ana@rie.example", "ana12345");
        // Waits for the startup loading to end so the failure below is the only pending request.
        esperar(() -> !main.progress.isShowing());
        // The form list request fails with 500; main must stay open and hide its progress.
        servidor.fallan.put("/api/renove/getRenove", 500);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        dejarCorrer();
        assertFalse(main.isFinishing());
        assertFalse(main.progress.isShowing());

        // Deja la pantalla (se recrea, como al girarla) con los formularios aún pedidos
        servidor.fallan.clear();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).select();
        esperar(() -> !main.progress.isShowing());
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        // Recreating main right after selecting the tab leaves the form request in flight.
        // dejarCorrer lets its response arrive afterwards, and the test passes only if nothing
        // throws.
        main.recreate();
        dejarCorrer();
    }

    @Test
    public void unaPropuestaRechazadaNoSeDaPorRemitida() throws Exception {
        final RenuevaActivity renueva = abrirFormulario(2);
        View form = renueva.findViewById(R.id.pnlFormulario);
        // v1 is a plain text field; only the class bits of its input type are compared.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) campo(form, "v1")).getInputType() & InputType.TYPE_MASK_CLASS);
        ((EditText) campo(form, "v1")).setText("Ana");
        ((EditText) campo(form, "v2")).setText("Los sábados por la mañana");

        // Error HTTP: la pantalla sigue abierta con lo escrito
        servidor.fallan.put("/api/renove/new", 500);
        // With /api/renove/new failing, the screen stays open, shows no success toast and keeps
        // the typed text.
        renueva.findViewById(R.id.btnSiguiente).performClick();
        dejarCorrer();
        assertFalse(renueva.isFinishing());
        assertFalse(ShadowToast.showedToast(renueva.getString(R.string.Propuesta_remitida)));
        assertEquals("Ana", ((EditText) campo(form, "v1")).getText().toString());

        // Sesión caducada: vuelve al acceso
        servidor.fallan.clear();
        // Clearing the tokens makes the same send look like an expired session: the screen
        // finishes and starts LoginActivity, and the stub records no proposal.
        servidor.tokens.clear();
        renueva.findViewById(R.id.btnSiguiente).performClick();
        esperar(() -> renueva.isFinishing());
        assertFalse(ShadowToast.showedToast(renueva.getString(R.string.Propuesta_remitida)));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(renueva).getNextStartedActivity().getComponent().getClassName());
        assertTrue(servidor.propuestas.isEmpty());
    }

    /** Rellena los campos de texto del formulario 1 y elige para su fichero el documento dado, por su uri de contenido o por su ruta. */
    private RenuevaActivity conFichero(byte[] datos, boolean contenido) throws Exception {
        // Leaves q5 and q6 at their defaults; the tests using it still expect a proposal to be
        // sent.
        final RenuevaActivity renueva = abrirFormulario(1);
        View form = renueva.findViewById(R.id.pnlFormulario);
        ((EditText) campo(form, "q1")).setText("Bancos en la plaza");
        ((EditText) campo(form, "q2")).setText("Poner bancos a la sombra");
        ((EditText) campo(form, "q3")).setText("12");
        ((EditText) campo(form, "q4")).setText("07/10/2024");

        // Storage is mounted and permission granted beforehand, so tapping q7 starts the picker
        // without a permission round.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(renueva.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        campo(form, "q7").performClick();
        Intent elegir = shadowOf(renueva).getNextStartedActivity();
        File doc = new File(renueva.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "plano.pdf");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write(datos);
        }
        Uri uri = contenido ? FileProvider.getUriForFile(renueva, "com.example.android.fileprovider", doc) : Uri.fromFile(doc);
        shadowOf(renueva).receiveResult(elegir, Activity.RESULT_OK, new Intent().setData(uri));
        return renueva;
    }

    @Test
    public void unFicheroDeMasDeTresMegasNoSeEnviaYLaPropuestaSi() throws Exception {
        // 4 × 1024 × 1024 = 4,194,304 bytes, beyond the three megabytes named in the test;
        // choosing the file brings the fichero_grande toast.
        final RenuevaActivity renueva = conFichero(new byte[4 * 1024 * 1024], true);
        esperar(() -> renueva.getString(R.string.fichero_grande).equals(ShadowToast.getTextOfLatestToast()));

        renueva.findViewById(R.id.btnSiguiente).performClick();
        esperar(() -> renueva.isFinishing());
        assertEquals(renueva.getString(R.string.Propuesta_remitida), ShadowToast.getTextOfLatestToast());
        // The proposal is still sent, but with no file attached.
        assertTrue(servidor.propuestas.get(0).ficheros.isEmpty());
    }

    @Test
    public void unFicheroElegidoPorSuRutaSinTipoSeEnvia() throws Exception {
        byte[] datos = "%PDF-1.4 plano".getBytes(StandardCharsets.ISO_8859_1);
        final RenuevaActivity renueva = conFichero(datos, false);
        View form = renueva.findViewById(R.id.pnlFormulario);
        esperar(() -> !((EditText) campo(form, "q7")).getText().toString().isEmpty());

        renueva.findViewById(R.id.btnSiguiente).performClick();
        esperar(() -> renueva.isFinishing());
        ServidorStub.Fichero f = servidor.ficheros.get(servidor.propuestas.get(0).ficheros.get("q7"));
        assertArrayEquals(datos, f.datos);
        // With no type known for the file, the stub records the upload as
        // application/octet-stream.
        assertEquals("application/octet-stream", f.tipo);
    }

    @Test
    public void sesionCaducadaVuelveAlAcceso() throws Exception {
        final MainActivity main = iniciarSesion("ana@rie.example", "ana12345");
        // Tokens are cleared before the tab loads, so the form request is rejected as an expired
        // session.
        servidor.tokens.clear();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        // Main finishes, and its next started activity is the login screen.
        esperar(() -> main.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
