/*
 * Exercises the news wall fragment inside MainActivity after signing in as Ana. It covers paging
 * and pull-to-refresh, the notification badges, posting text or a camera photo, editing and
 * deleting her own post, opening a photo full screen and copying text. Most tests call entrar
 * first, which finds the fragment by its pager tag and waits for a first page of ten items, and
 * fila then scrolls and lays out the list so that a row holder exists. Failures come from the
 * server object's fallan map of path to status, its tokens list and parar. Results are checked in
 * the widgets and in servidor.posts through post(id), while pedido keeps the last launched intent
 * so that an activity result can be routed back to main.
 */
package cam.es.rie.main.noticias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cam.es.rie.PruebaRie;
import cam.es.rie.R;
import cam.es.rie.dto.response.main.noticias.Noticia;
import cam.es.rie.login.LoginActivity;
import cam.es.rie.main.ImagenActivity;
import cam.es.rie.main.MainActivity;
import cam.es.rie.main.adapter.TablaPostHomeAdapter;
import cam.es.rie.stub.ServidorStub;
import cam.es.rie.util.Preferencias;
import cam.es.rie.util.RieActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** El muro de noticias, publicar, editar, borrar, ver la foto y copiar. */
public class NoticiasTest extends PruebaRie {

    /**
     * Author id that the server stores on Ana's posts.
     */
    private static final String ANA = "a1f0c3e5b7d90001";

    private MainActivity main;
    private NoticiasMainFragment muro;
    /**
     * Intent of the last started camera or edit activity; receiveResult needs it to deliver that
     * activity's result to main.
     */
    private Intent pedido;

    /** Entra como Ana y espera la primera página del muro. */
    private void entrar() throws Exception {
        main = iniciarSesion("ana@rie.example", "ana12345");
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<index>, and index 0
        // is the wall.
        muro = (NoticiasMainFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        // The first page has ten items; more only arrive after scrolling to the end.
        esperar(() -> noticias().length == 10);
    }

    private Noticia[] noticias() {
        return ((TablaPostHomeAdapter) muro.lista.getAdapter()).getNoticias();
    }

    /** La fila i de la lista (0 es la de publicar), ya desplazada a la vista y maquetada. */
    private View fila(int i) {
        RecyclerView lista = muro.lista;
        // Re-measures with the list's current size and re-lays it out, so the holder for position
        // i exists after the scroll.
        lista.scrollToPosition(i);
        lista.measure(View.MeasureSpec.makeMeasureSpec(lista.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(lista.getHeight(), View.MeasureSpec.EXACTLY));
        lista.layout(lista.getLeft(), lista.getTop(), lista.getRight(), lista.getBottom());
        // Position 0 is the posting row, so the item at index k sits at position k + 1; ids run
        // from 12 downward, which makes fila(3) Ana's post 10.
        return lista.findViewHolderForAdapterPosition(i).itemView;
    }

    private ServidorStub.Post post(String id) {
        // Gives null when the server no longer holds the id, which the delete test uses to confirm
        // removal.
        for (ServidorStub.Post p : servidor.posts) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** Un PNG de verdad, copiado de una foto sembrada del stand-in. */
    private File foto(File fichero) throws Exception {
        // Copies the stored bytes of post 12's image into the given file, so the app decodes a
        // real image.
        Files.write(fichero.toPath(), servidor.ficheros.get(post("12").imagen).datos);
        return fichero;
    }

    @Test
    public void elMuroPaginaRefrescaYMuestraLosAvisos() throws Exception {
        // Ana aún no ha visto las reacciones de otros a su post 10 y a su primera acción.
        for (ServidorStub.Miembro m : servidor.miembros) {
            // Resetting both seen counters for every member makes all reactions count as unseen
            // for the badges.
            m.vistoPosts = 0;
            m.vistoAcciones = 0;
        }
        entrar();
        assertEquals("Marta Sánchez Gil", texto(fila(1), R.id.lblNombre));
        assertEquals("Hola a todos desde Getafe", texto(fila(1), R.id.lblTexto));
        assertEquals(View.VISIBLE, main.lblNumPosNotif.getVisibility());
        // The posts badge reads 2 after this reset.
        assertEquals("2", main.lblNumPosNotif.getText().toString());
        assertEquals(View.VISIBLE, main.lblNumUsrNotif.getVisibility());
        assertEquals("2", main.lblNumUsrNotif.getText().toString());

        // Scrolling far past the end requests the next page, which grows the wall from 10 to 12
        // items ending with post 1.
        muro.lista.scrollBy(0, 100000);
        esperar(() -> noticias().length == 12);
        assertEquals("1", noticias()[11].getId());

        ServidorStub.Post nuevo = new ServidorStub.Post();
        nuevo.id = "13";
        nuevo.autor = "b2e1d4f6a8c00002";
        nuevo.texto = "Mañana hay reunión";
        // Adds a post on the server side, so only the refresh can bring it into the list.
        servidor.posts.add(nuevo);
        SwipeRefreshLayout.OnRefreshListener refresco =
                ReflectionHelpers.getField(muro.getView().findViewById(R.id.swiperefresh), "mListener");
        refresco.onRefresh();
        // A refresh replaces the list with the first page again: ten items led by the new post 13.
        esperar(() -> noticias().length == 10 && "13".equals(noticias()[0].getId()));
        assertEquals("Mañana hay reunión", texto(fila(1), R.id.lblTexto));
        // Lo de sus noticias ya lo ha visto; lo de sus acciones no.
        assertEquals(View.GONE, main.lblNumPosNotif.getVisibility());
        // The user-actions badge still reads 2 after the refresh.
        assertEquals("2", main.lblNumUsrNotif.getText().toString());
    }

    @Test
    public void conLaSesionCaducadaElMuroVuelveAlAcceso() throws Exception {
        entrar();
        servidor.tokens.clear();
        // Calls the fragment's refresh handler directly with the tokens already cleared.
        muro.onRefresh();
        esperar(() -> main.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sinServidorElMuroYLaPublicacionAvisan() throws Exception {
        entrar();
        // With the server stopped, both the refresh and the publish show an error dialog.
        servidor.parar();
        muro.onRefresh();
        assertEquals(main.getString(R.string.error), mensajeMostrado());
        // The error dialog is dismissed so the next mensajeMostrado reads the publish error and
        // not this one.
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) fila(0).findViewById(R.id.txtTextoRie)).setText("No llegará");
        // Row 0 is the posting row; its accept button sends the typed text.
        fila(0).findViewById(R.id.btnAceptar).performClick();
        assertEquals(main.getString(R.string.error_publicado), mensajeMostrado());
    }

    @Test
    public void unaPaginaCortadaSePideOtraVezYSalirConElMuroPendienteNoRompe() throws Exception {
        entrar();
        // The entry for the list path makes the next page request fail and show the generic error.
        servidor.fallan.put("/api/post/list", 0);
        muro.lista.scrollBy(0, 100000);
        assertEquals(main.getString(R.string.error), mensajeMostrado());
        ShadowDialog.getLatestDialog().dismiss();
        servidor.fallan.clear();
        // Scrolling back a little and then down again triggers the page request again, which now
        // succeeds with 12 items.
        muro.lista.scrollBy(0, -100);
        muro.lista.scrollBy(0, 100000);
        esperar(() -> noticias().length == 12);

        // La respuesta llega cuando el muro ya no está en la actividad.
        muro.onRefresh();
        // The fragment is removed while its refresh is pending, so dejarCorrer delivers the
        // response to a fragment no longer in the activity.
        main.getSupportFragmentManager().beginTransaction().remove(muro).commitNow();
        dejarCorrer();
    }

    @Test
    public void sinLoginGuardadoLasFilasSeVuelvenAPintar() throws Exception {
        entrar();
        // Clears the stored login, so on rebind no row is treated as Ana's and fila(3), her post
        // 10, hides edit.
        Preferencias.logOut(main);
        muro.lista.getAdapter().notifyDataSetChanged();
        assertEquals(View.GONE, fila(3).findViewById(R.id.btnEditar).getVisibility());
    }

    @Test
    public void unaFilaReutilizadaNoPintaLaFotoDelPostAnterior() throws Exception {
        entrar();
        // Holder of position 1, reused below for two rebinds in a row.
        RecyclerView.ViewHolder fila = muro.lista.getChildViewHolder(fila(1));
        // La foto del post 3 aún no se ha cargado; antes de que llegue, la fila pasa al post 11, sin foto.
        TablaPostHomeAdapter adaptador = (TablaPostHomeAdapter) muro.lista.getAdapter();
        // Position 10 is index 9, post 3, whose photo starts loading; rebinding to position 2,
        // index 1, post 11 with no photo, before the load finishes must leave the image empty.
        adaptador.bindViewHolder(fila, 10);
        adaptador.bindViewHolder(fila, 2);
        dejarCorrer();
        assertNull(((ImageView) fila.itemView.findViewById(R.id.imgNoticia)).getDrawable());
    }

    @Test
    public void unErrorHttpAlPublicarAvisaYNoLoDaPorPublicado() throws Exception {
        entrar();
        // A 500 on the publish path must show the publish error and no success toast.
        servidor.fallan.put("/api/post/new", 500);
        ((EditText) fila(0).findViewById(R.id.txtTextoRie)).setText("No llegará");
        fila(0).findViewById(R.id.btnAceptar).performClick();
        assertEquals(main.getString(R.string.error_publicado), mensajeMostrado());
        assertFalse(ShadowToast.showedToast(main.getString(R.string.accion_realizada)));
    }

    @Test
    public void laCamaraSoloSeAbreSiSeConcedeElPermiso() throws Exception {
        entrar();
        String[] permiso = {Manifest.permission.READ_EXTERNAL_STORAGE};
        main.onRequestPermissionsResult(RieActivity.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE, permiso,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(main).getNextStartedActivity());
        main.onRequestPermissionsResult(RieActivity.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE, permiso,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted permission goes straight to the camera capture intent.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void publicaUnTextoYUnaFotoDeLaCamara() throws Exception {
        entrar();
        ((EditText) fila(0).findViewById(R.id.txtTextoRie)).setText("Primera noticia de prueba");
        fila(0).findViewById(R.id.btnAceptar).performClick();
        // The server gives the new post the next id, 13, and it leads the list.
        esperar(() -> "13".equals(noticias()[0].getId()));
        assertEquals(main.getString(R.string.accion_realizada), ShadowToast.getTextOfLatestToast());
        assertEquals(ANA, post("13").autor);
        assertEquals("Primera noticia de prueba", texto(fila(1), R.id.lblTexto));

        // Foto sin texto: la cámara escribe en el fichero que se le pasa.
        permitirFotos();
        ResolveInfo camara = new ResolveInfo();
        camara.activityInfo = new ActivityInfo();
        camara.activityInfo.packageName = "com.example.camara";
        camara.activityInfo.name = "com.example.camara.Camara";
        // Registers a resolvable camera activity so the app finds a handler for the capture
        // intent.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camara);
        fila(0).findViewById(R.id.btnCamara).performClick();
        // Item 0 of the source dialog chooses the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        pedido = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pedido.getAction());
        // The capture intent carries an output Uri; the test then writes the image into the file
        // named by mCurrentPhotoPath, as a camera would.
        assertNotNull(pedido.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        foto(new File(main.mCurrentPhotoPath));
        // RESULT_OK hands the photo back, and publishing with no text creates post 14 with an
        // image.
        shadowOf(main).receiveResult(pedido, Activity.RESULT_OK, new Intent());
        fila(0).findViewById(R.id.btnAceptar).performClick();
        esperar(() -> "14".equals(noticias()[0].getId()));
        assertNotNull(post("14").imagen);
        // The list's cut1 URL ends with the image name stored on the server.
        assertTrue(noticias()[0].getImage().getCut1().endsWith(post("14").imagen));
    }

    @Test
    public void sinTextoNiFotoNoSePublica() throws Exception {
        entrar();
        ((EditText) fila(0).findViewById(R.id.txtTextoRie)).setText("   ");
        fila(0).findViewById(R.id.btnAceptar).performClick();
        assertEquals(main.getString(R.string.ha_de_rellenar), ShadowToast.getTextOfLatestToast());
        dejarCorrer();
        assertEquals(12, servidor.posts.size());
    }

    /** Pulsa editar en el post 10 de Ana (fila 3); guarda el intent, al que vuelve el resultado. */
    private NoticiaEditActivity editar() {
        // Row 3 holds Ana's post 10; peek leaves the intent queued for siguiente while it is saved
        // in pedido.
        fila(3).findViewById(R.id.btnEditar).performClick();
        pedido = shadowOf(main).peekNextStartedActivity();
        return (NoticiaEditActivity) siguiente(main);
    }

    @Test
    public void editaElTextoYLaFotoDeUnPostPropio() throws Exception {
        entrar();
        NoticiaEditActivity edicion = editar();
        EditText texto = (EditText) edicion.findViewById(R.id.lblTexto);
        assertEquals("Recordad traer ideas para la renovación", texto.getText().toString());
        texto.setText("Recordad traer ideas y ganas");

        // Foto de la galería, por el multipicker.
        permitirFotos();
        edicion.findViewById(R.id.imgNoticia).performClick();
        // Item 1 chooses the gallery; the result carries a file Uri to a copied image.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent galeria = shadowOf(edicion).getNextStartedActivity();
        File elegida = foto(new File(edicion.getCacheDir(), "elegida.png"));
        shadowOf(edicion).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(elegida)));
        esperar(() -> ((ImageView) edicion.findViewById(R.id.imgNoticia)).getDrawable() != null);

        edicion.findViewById(R.id.btnSiguiente).performClick();
        // button1 confirms the save.
        pulsaDialogo(android.R.id.button1);
        esperar(() -> edicion.isFinishing());
        assertEquals("Recordad traer ideas y ganas", post("10").texto);
        assertNotNull(post("10").imagen);

        // Passes the edit screen's result back to main through the saved intent, which shows the
        // modified toast.
        shadowOf(main).receiveResult(pedido, shadowOf(edicion).getResultCode(), shadowOf(edicion).getResultIntent());
        assertEquals(main.getString(R.string.Noticia_modificada), ShadowToast.getTextOfLatestToast());
        // Post 10 sits at index 2 of the list, which is row 3.
        esperar(() -> "Recordad traer ideas y ganas".equals(noticias()[2].getText()));
        assertEquals("Recordad traer ideas y ganas", texto(fila(3), R.id.lblTexto));
        assertNotNull(noticias()[2].getImage());
    }

    @Test
    public void editarSinTextoAvisaYNoGuarda() throws Exception {
        entrar();
        NoticiaEditActivity edicion = editar();
        ((EditText) edicion.findViewById(R.id.lblTexto)).setText(" ");
        edicion.findViewById(R.id.btnSiguiente).performClick();
        pulsaDialogo(android.R.id.button1);
        assertEquals(edicion.getString(R.string.ha_de_rellenar), ShadowToast.getTextOfLatestToast());
        dejarCorrer();
        assertFalse(edicion.isFinishing());
        assertEquals("Recordad traer ideas para la renovación", post("10").texto);
    }

    @Test
    public void unErrorAlGuardarLaEdicionNoLaDaPorHecha() throws Exception {
        entrar();
        NoticiaEditActivity edicion = editar();
        ((EditText) edicion.findViewById(R.id.lblTexto)).setText("No se guardará");
        // A 500 on the edit path keeps the screen open with the typed text.
        servidor.fallan.put("/api/post/edit", 500);
        edicion.findViewById(R.id.btnSiguiente).performClick();
        pulsaDialogo(android.R.id.button1);
        dejarCorrer();
        assertFalse(edicion.isFinishing());
        assertEquals("No se guardará", texto(edicion.findViewById(R.id.lblTexto)));

        // Con la sesión caducada vuelve al acceso, y el muro no avisa de ninguna modificación.
        servidor.fallan.clear();
        // Clearing the tokens makes the retry hit an expired session.
        servidor.tokens.clear();
        edicion.findViewById(R.id.btnSiguiente).performClick();
        pulsaDialogo(android.R.id.button1);
        esperar(() -> edicion.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(edicion).getNextStartedActivity().getComponent().getClassName());
        // A result from a screen that ended on the login must not produce the modified toast.
        shadowOf(main).receiveResult(pedido, shadowOf(edicion).getResultCode(), shadowOf(edicion).getResultIntent());
        assertFalse(ShadowToast.showedToast(main.getString(R.string.Noticia_modificada)));
        assertEquals("Recordad traer ideas para la renovación", post("10").texto);
    }

    @Test
    public void borraUnPostPropioTrasConfirmar() throws Exception {
        entrar();
        // Las noticias de otros no tienen ni editar ni borrar.
        assertEquals(View.GONE, fila(1).findViewById(R.id.btnEditar).getVisibility());
        assertEquals(View.GONE, fila(1).findViewById(R.id.btnBorrar).getVisibility());
        assertEquals(View.VISIBLE, fila(3).findViewById(R.id.btnEditar).getVisibility());

        fila(3).findViewById(R.id.btnBorrar).performClick();
        // button2 cancels the delete, so post 10 is still on the server.
        pulsaDialogo(android.R.id.button2);
        dejarCorrer();
        assertNotNull(post("10"));

        fila(3).findViewById(R.id.btnBorrar).performClick();
        pulsaDialogo(android.R.id.button1);
        // After the delete the wall holds ten items again and post 9 moves to index 2, where post
        // 10 was.
        esperar(() -> noticias().length == 10 && "9".equals(noticias()[2].getId()));
        assertEquals(main.getString(R.string.post_eliminado), ShadowToast.getTextOfLatestToast());
        assertNull(post("10"));
    }

    @Test
    public void laFotoDeUnPostSeAbreAPantallaCompleta() throws Exception {
        entrar();
        fila(1).findViewById(R.id.imgNoticia).performClick();
        Intent intent = shadowOf(main).peekNextStartedActivity();
        // The full-screen intent carries the files base URL plus the stored image name under
        // Imagen.
        assertEquals(ServidorStub.URL_FICHEROS + post("12").imagen, intent.getStringExtra("Imagen"));
        ImagenActivity imagen = (ImagenActivity) siguiente(main);
        esperar(() -> ((ImageView) imagen.findViewById(R.id.imgImagen)).getDrawable() != null);
        // Once the image drawable is set, the progress view is hidden.
        assertEquals(View.GONE, imagen.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void copiaElTextoConElBotonYConElMenu() throws Exception {
        entrar();
        ClipboardManager portapapeles = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the row text on the clipboard and shows a toast.
        fila(1).findViewById(R.id.btnCopiar).performClick();
        assertEquals("Hola a todos desde Getafe", portapapeles.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.texto_copiado), ShadowToast.getTextOfLatestToast());

        // Clicking the text opens a menu whose item 0 copies it; row 2 is post 11.
        fila(2).findViewById(R.id.lblTexto).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Las clases de apoyo empiezan en octubre",
                portapapeles.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
