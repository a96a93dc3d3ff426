/*
 * Drives the search on the main screen against the in-memory server held in servidor, logged in as
 * Ana. One helper types the query and another presses the search button and waits for the result
 * screen to start. Rows are then read or clicked by their position in the ListView. The server's
 * search matches lowercased post texts and member full names by substring, newest posts first and
 * then members, so post rows come before member rows. Tests that delete or edit check both the
 * screen and servidor.posts, which the tests expect to hold twelve posts before any deletion, kept
 * in the order they were added.
 */
package cam.es.rie.main.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cam.es.rie.PruebaRie;
import cam.es.rie.R;
import cam.es.rie.dto.response.main.noticias.NoticiaDetalleActivity;
import cam.es.rie.login.LoginActivity;
import cam.es.rie.main.MainActivity;
import cam.es.rie.main.noticias.NoticiaEditActivity;
import cam.es.rie.main.usuarios.UsuarioDetalleActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Búsqueda de noticias y miembros desde la pantalla principal. */
public class BusquedaTest extends PruebaRie {

    /** Entra como Ana y escribe la palabra en el buscador de la pantalla principal. */
    private MainActivity escribir(String palabra) throws Exception {
        MainActivity main = iniciarSesion("ana@rie.example", "ana12345");
        ((EditText) main.findViewById(R.id.txtBuscador)).setText(palabra);
        return main;
    }

    /** Busca con el botón y abre la pantalla de resultados. */
    private SearchResultActivity resultados(String palabra) throws Exception {
        final MainActivity main = escribir(palabra);
        // The result screen starts only once the search reply has arrived, so the start is polled
        // for rather than checked at once.
        main.findViewById(R.id.btnBuscador).performClick();
        esperar(() -> shadowOf(main).peekNextStartedActivity() != null);
        return (SearchResultActivity) siguiente(main);
    }

    /**
     * getChildAt counts laid-out child views, not adapter positions, so index i is row i only
     * while the list sits at its top, as it does throughout these tests.
     */
    private static View fila(Activity resultados, int i) {
        return ((ListView) resultados.findViewById(R.id.listResultado)).getChildAt(i);
    }

    @Test
    public void buscaAbreMiembroYNoticiaEditaYBorra() throws Exception {
        // Uses the keyboard's done action here, while the other tests press the button, so both
        // ways of starting a search are covered.
        final MainActivity main = escribir("ana");
        ((EditText) main.findViewById(R.id.txtBuscador)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        esperar(() -> shadowOf(main).peekNextStartedActivity() != null);
        final SearchResultActivity res = (SearchResultActivity) siguiente(main);
        ListView lista = (ListView) res.findViewById(R.id.listResultado);
        // Two rows for "ana": the post matches through the "ana" inside "mañana", and the member
        // matches through her name.
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("Taller de programación el sábado por la mañana", texto(fila(res, 0), R.id.lblTexto));
        assertEquals("Ana García López", texto(fila(res, 0), R.id.lblNombre));
        assertEquals("Ana García López", texto(fila(res, 1), R.id.txtUsuario));
        assertEquals(res.getString(R.string.skill_programacion), texto(fila(res, 1), R.id.txtExperto));

        // Miembro
        lista.performItemClick(fila(res, 1), 1, 1);
        final Activity miembro = siguiente(res);
        assertTrue(miembro instanceof UsuarioDetalleActivity);
        // The detail screen loads the member from the server, so the test waits until the account
        // field shows Ana's address.
        esperar(() -> "ana@rie.example".equals(texto(miembro.getWindow().getDecorView(), R.id.lblCuenta)));

        // Noticia
        fila(res, 0).performClick();
        esperar(() -> shadowOf(res).peekNextStartedActivity() != null);
        Activity detalle = siguiente(res);
        assertTrue(detalle instanceof NoticiaDetalleActivity);
        assertEquals("Taller de programación el sábado por la mañana",
                texto(detalle.getWindow().getDecorView(), R.id.lblTexto));

        // Edición
        fila(res, 0).findViewById(R.id.btnEditar).performClick();
        esperar(() -> shadowOf(res).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the recorded intent, and the same Intent object is needed
        // again below to hand the edit screen's result back to res.
        Intent aEditar = shadowOf(res).getNextStartedActivity();
        Activity edita = abrir(aEditar);
        assertTrue(edita instanceof NoticiaEditActivity);
        ((EditText) edita.findViewById(R.id.lblTexto)).setText("Taller el sábado por la mañana temprano");
        edita.findViewById(R.id.btnSiguiente).performClick();
        // button1 is the dialog's positive button; it accepts the dialog opened by the save
        // button.
        pulsaDialogo(android.R.id.button1);
        esperar(() -> edita.isFinishing());
        // The edited post is the one with id 4, at index 3 of servidor.posts; after the deletion
        // below, index 3 holds id 5, which shows that the same post is the one removed.
        assertEquals("Taller el sábado por la mañana temprano", servidor.posts.get(3).texto);
        // Robolectric does not deliver a finished activity's result by itself, so the result is
        // passed to res by hand; that is what makes res show the toast and reload the row.
        shadowOf(res).receiveResult(aEditar, shadowOf(edita).getResultCode(), shadowOf(edita).getResultIntent());
        assertEquals(res.getString(R.string.Noticia_modificada), ShadowToast.getTextOfLatestToast());
        esperar(() -> "Taller el sábado por la mañana temprano".equals(texto(fila(res, 0), R.id.lblTexto)));

        // Borrado, tras confirmar: sin noticias queda el miembro y la pantalla sigue abierta
        fila(res, 0).findViewById(R.id.btnBorrar).performClick();
        // The delete button first opens a confirmation dialog; the request goes out only after
        // button1.
        AlertDialog confirma = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(res.getString(R.string.Eliminar_mensaje),
                ((TextView) confirma.findViewById(android.R.id.message)).getText().toString());
        pulsaDialogo(android.R.id.button1);
        // One deletion leaves only the member row (2 − 1 = 1), and the screen stays open because
        // the list is not empty.
        esperar(() -> lista.getAdapter().getCount() == 1);
        assertFalse(res.isFinishing());
        assertEquals(res.getString(R.string.post_eliminado), ShadowToast.getTextOfLatestToast());
        assertEquals("Ana García López", texto(fila(res, 0), R.id.txtUsuario));
        // Twelve posts less the one with id 4 leaves 11, with ids 3 and 5 now next to each other
        // at indexes 2 and 3.
        assertEquals(11, servidor.posts.size());
        assertEquals("3", servidor.posts.get(2).id);
        assertEquals("5", servidor.posts.get(3).id);
    }

    @Test
    public void borrarSoloTrasConfirmarYQuedanLosDemas() throws Exception {
        final SearchResultActivity res = resultados("ar");
        final ListView lista = (ListView) res.findViewById(R.id.listResultado);
        // Eight matches for "ar". Row 0 is one of Ana's own posts and shows delete; row 1 belongs
        // to someone else, so it hides both edit and delete.
        assertEquals(8, lista.getAdapter().getCount());
        assertEquals(View.VISIBLE, fila(res, 0).findViewById(R.id.btnBorrar).getVisibility());
        assertEquals(View.GONE, fila(res, 1).findViewById(R.id.btnBorrar).getVisibility());
        assertEquals(View.GONE, fila(res, 1).findViewById(R.id.btnEditar).getVisibility());

        fila(res, 0).findViewById(R.id.btnBorrar).performClick();
        // button2, the negative button, cancels. dejarCorrer lets pending work run, so the
        // unchanged count of 12 shows that nothing was deleted.
        pulsaDialogo(android.R.id.button2);
        dejarCorrer();
        assertEquals(12, servidor.posts.size());

        fila(res, 0).findViewById(R.id.btnBorrar).performClick();
        pulsaDialogo(android.R.id.button1);
        // 8 − 1 = 7 rows, and the next match moves up to row 0.
        esperar(() -> lista.getAdapter().getCount() == 7);
        assertEquals(res.getString(R.string.post_eliminado), ShadowToast.getTextOfLatestToast());
        assertFalse(res.isFinishing());
        assertEquals("Se necesitan ordenadores usados para el aula", texto(fila(res, 0), R.id.lblTexto));
        assertEquals(11, servidor.posts.size());
    }

    @Test
    public void borrarLaUnicaCoincidenciaCierraLaPantalla() throws Exception {
        // "taller" matches a single post, so deleting it empties the list, and the screen closes.
        final SearchResultActivity res = resultados("taller");
        fila(res, 0).findViewById(R.id.btnBorrar).performClick();
        pulsaDialogo(android.R.id.button1);
        esperar(() -> res.isFinishing());
        // The deletion toast is shown first; the no-results notice then replaces it as the latest
        // toast.
        assertTrue(ShadowToast.showedToast(res.getString(R.string.post_eliminado)));
        assertEquals(res.getString(R.string.no_resultados), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unBorradoConErrorHttpNoSeDaPorHechoNiRompeAlRefrescar() throws Exception {
        final SearchResultActivity res = resultados("taller");
        // servidor answers this path with HTTP 500 and a plain-text body before handling the
        // request, so the post is kept.
        servidor.fallan.put("/api/post/delete", 500);
        fila(res, 0).findViewById(R.id.btnBorrar).performClick();
        pulsaDialogo(android.R.id.button1);
        esperar(() -> "No se ha podido eliminar".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowToast.showedToast(res.getString(R.string.post_eliminado)));
        assertEquals(12, servidor.posts.size());

        // Borrado hecho, pero la búsqueda que refresca la lista responde con un error HTTP
        servidor.fallan.clear();
        // Only the refresh fails now: the delete succeeds on the server, and then the search that
        // reloads the list gets HTTP 500.
        servidor.fallan.put("/api/search/list", 500);
        fila(res, 0).findViewById(R.id.btnBorrar).performClick();
        pulsaDialogo(android.R.id.button1);
        esperar(() -> servidor.posts.size() == 11);
        // The wait on the server's count ends before the failed refresh has been handled, so
        // dejarCorrer lets it run before the test checks that the screen is still open.
        dejarCorrer();
        assertFalse(res.isFinishing());
    }

    @Test
    public void campoVacioYSinResultadosAvisan() throws Exception {
        final MainActivity main = escribir("");
        main.findViewById(R.id.btnBuscador).performClick();
        // The empty query is rejected on the phone without a request, so the toast is checked
        // straight away with no wait.
        assertEquals(main.getString(R.string.indique_filtro_busqueda), ShadowToast.getTextOfLatestToast());

        ((EditText) main.findViewById(R.id.txtBuscador)).setText("xilófono");
        ((EditText) main.findViewById(R.id.txtBuscador)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        esperar(() -> main.getString(R.string.no_resultados).equals(ShadowToast.getTextOfLatestToast()));
        // With no matches the notice is shown and no result screen is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void unErrorHttpAlBuscarDesdeLaPantallaPrincipalNoRompe() throws Exception {
        final MainActivity main = escribir("ana");
        // The failing path is set after login, so only the search request fails.
        servidor.fallan.put("/api/search/list", 500);
        main.findViewById(R.id.btnBuscador).performClick();
        dejarCorrer();
        assertFalse(main.isFinishing());
        // progress is the main screen's loading dialog; the test expects it to be dismissed after
        // an error reply too.
        assertFalse(main.progress.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void sesionCaducadaVuelveAlAcceso() throws Exception {
        final MainActivity main = escribir("ana");
        // With the token map emptied, every later request carrying the old token gets code 102
        // back, as for an expired session.
        servidor.tokens.clear();
        main.findViewById(R.id.btnBuscador).performClick();
        esperar(() -> main.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
