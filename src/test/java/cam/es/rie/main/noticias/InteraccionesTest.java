/*
 * Drives the news list of a signed-in MainActivity and the detail screen it opens. It clicks
 * reaction toggles, reply fields and delete buttons, then checks both the widgets and the records
 * held by the server object `servidor`. Before each test, entrar signs in as Ana and waits until
 * the list adapter holds more than ten items. The helpers reaccion and cuenta scan
 * servidor.reacciones, skipping entries whose enAccion flag is set, and comentarios collects
 * comment texts by post and author. filaDe lays the list out at a fixed 480x800 size so that a
 * view holder exists for the requested news id.
 */
package cam.es.rie.main.noticias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cam.es.rie.PruebaRie;
import cam.es.rie.R;
import cam.es.rie.dto.response.main.noticias.Noticia;
import cam.es.rie.dto.response.main.noticias.NoticiaDetalleActivity;
import cam.es.rie.login.LoginActivity;
import cam.es.rie.main.MainActivity;
import cam.es.rie.main.adapter.TablaPostHomeAdapter;
import cam.es.rie.stub.ServidorStub;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reacciones, comentarios desde el listado y detalle de una noticia, como Ana. */
public class InteraccionesTest extends PruebaRie {

    /**
     * Author id that the server records carry for Ana's reactions and comments; reaccion and the
     * comentarios calls below match on it.
     */
    private static final String ANA = "a1f0c3e5b7d90001";

    private MainActivity main;
    /**
     * List from the main screen; filaDe re-measures and lays it out before every row lookup.
     */
    private RecyclerView lista;

    @Before
    public void entrar() throws Exception {
        main = iniciarSesion("ana@rie.example", "ana12345");
        lista = (RecyclerView) main.findViewById(R.id.list);
        // Waiting for more than ten items makes sure ids such as 12 and 8 are already in the
        // adapter array that filaDe walks.
        esperar(() -> lista.getAdapter().getItemCount() > 10);
    }

    @Test
    public void reaccionaDesdeLaFila() throws Exception {
        // Post 12 starts with Ana's love reaction, so love is checked before any click.
        View fila = filaDe("12");
        ToggleButton like = fila.findViewById(R.id.btnLike), dislike = fila.findViewById(R.id.btnDislike),
                love = fila.findViewById(R.id.btnLove);
        assertTrue(love.isChecked());

        like.performClick();
        // Stored reaction types are love 0, like 1 and dislike 2, and reaccion gives -1 when Ana
        // has none. Waiting on both the stored type and libre() means the request finished and its
        // progress dialog closed before the toggles are read.
        esperar(() -> reaccion("12") == 1 && libre());
        assertTrue(like.isChecked());
        assertFalse(love.isChecked());
        // cuenta counts every author's reactions of one type, so exactly one like on post 12 means
        // Ana's is the only one.
        assertEquals(1, cuenta("12", 0));

        dislike.performClick();
        esperar(() -> reaccion("12") == 2 && libre());
        assertFalse(like.isChecked());
        assertTrue(dislike.isChecked());

        // Clicking the already checked dislike again removes the reaction entirely, so all three
        // toggles end up off.
        dislike.performClick();
        esperar(() -> reaccion("12") == -1 && libre());
        assertFalse(dislike.isChecked() || like.isChecked() || love.isChecked());
        // Type 2 is dislike, so no dislike of anyone remains on post 12.
        assertEquals(0, cuenta("12", 2));
    }

    @Test
    public void laReaccionSigueAlVolverAPintarLaFila() throws Exception {
        ((ToggleButton) filaDe("8").findViewById(R.id.btnLike)).performClick();
        esperar(() -> reaccion("8") == 1 && libre());
        // Forcing a rebind shows the checked state comes from the adapter's data and not only from
        // the clicked widget.
        lista.getAdapter().notifyDataSetChanged();
        assertTrue(((ToggleButton) filaDe("8").findViewById(R.id.btnLike)).isChecked());
    }

    /** Con el texto medido de verdad, en una pantalla de 320dp. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reaccionaEnElDetalleYElListadoLoRecoge() throws Exception {
        // The launched intent is kept so that the detail's result can be delivered back to main at
        // the end.
        Intent abierto = verDetalles("8");
        final Activity detalle = siguiente(main);
        esperar(this::libre);
        ToggleButton like = detalle.findViewById(R.id.btnLike), dislike = detalle.findViewById(R.id.btnDislike),
                love = detalle.findViewById(R.id.btnLove);

        like.performClick();
        // The detail shows counts in labels; waiting on the label text confirms the server
        // response was applied to the screen.
        esperar(() -> "1".equals(texto(detalle, R.id.lblNumLike)) && libre());
        assertTrue(like.isChecked());
        assertEquals(1, reaccion("8"));

        dislike.performClick();
        esperar(() -> "1".equals(texto(detalle, R.id.lblNumDislike)) && libre());
        // Switching from like to dislike also moves the like count back from 1 to 0.
        assertEquals("0", texto(detalle, R.id.lblNumLike));
        assertFalse(like.isChecked());
        assertTrue(dislike.isChecked());

        dislike.performClick();
        esperar(() -> "0".equals(texto(detalle, R.id.lblNumDislike)) && libre());
        assertFalse(dislike.isChecked());
        assertEquals(-1, reaccion("8"));

        love.performClick();
        esperar(() -> "1".equals(texto(detalle, R.id.lblNumLove)) && libre());
        // Love is stored as type 0, so Ana now has a love reaction on post 8.
        assertEquals(0, reaccion("8"));
        View cuentaLove = detalle.findViewById(R.id.lblNumLove);
        // With native graphics the label width comes from real text measurement; the count must be
        // visible and end inside its parent's width.
        assertTrue(cuentaLove.getWidth() > 0 && cuentaLove.getRight() <= ((View) cuentaLove.getParent()).getWidth());

        // Al volver, el listado se recarga y la fila muestra la reacción.
        detalle.finish();
        // Hands the detail's result code to main as the reply to the intent launched from row 8.
        shadowOf(main).receiveResult(abierto, shadowOf(detalle).getResultCode(), null);
        esperar(() -> ((ToggleButton) filaDe("8").findViewById(R.id.btnLove)).isChecked());
    }

    @Test
    public void conSesionCaducadaElDetalleVuelveAlAcceso() throws Exception {
        verDetalles("8");
        Activity detalle = siguiente(main);
        esperar(this::libre);
        // Clearing the server's tokens invalidates the session, so the next reaction request is
        // rejected.
        servidor.tokens.clear();

        detalle.findViewById(R.id.btnLike).performClick();
        // The detail finishes itself and its shadow records LoginActivity as the next started
        // activity.
        esperar(detalle::isFinishing);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(detalle).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void comentaDesdeLaFilaConElBotonYConListo() throws Exception {
        View fila = filaDe("8");
        EditText campo = fila.findViewById(R.id.txtComentarioUser);
        // First click with an empty field; the final check shows only the two later texts reached
        // the server.
        fila.findViewById(R.id.btnReply).performClick();

        campo.setText("Tengo dos portátiles");
        fila.findViewById(R.id.btnReply).performClick();
        // The field is cleared once the comment is sent, which is what the wait watches for.
        esperar(() -> campo.getText().length() == 0);
        assertEquals(main.getString(R.string.comentario_ok), ShadowToast.getTextOfLatestToast());

        campo.setText("Y un monitor");
        // The IME Done action sends the comment just like the reply button.
        campo.onEditorAction(EditorInfo.IME_ACTION_DONE);
        esperar(() -> campo.getText().length() == 0);
        assertEquals(Arrays.asList("Tengo dos portátiles", "Y un monitor"), comentarios("8", ANA));
    }

    @Test
    public void detalleMuestraLaNoticiaYBorraSoloElComentarioPropio() throws Exception {
        verDetalles("12");
        final Activity detalle = siguiente(main);
        // Post 12 has two love reactions, one of them Ana's, which is why btnLove is checked.
        esperar(() -> "2".equals(texto(detalle, R.id.lblNumLove)) && libre());
        assertEquals("Marta Sánchez Gil", texto(detalle, R.id.lblNombre));
        assertEquals("Hola a todos desde Getafe", texto(detalle, R.id.lblTexto));
        assertEquals("0", texto(detalle, R.id.lblNumLike));
        assertTrue(((ToggleButton) detalle.findViewById(R.id.btnLove)).isChecked());

        final LinearLayout panel = detalle.findViewById(R.id.pnlTablaOpciones);
        // Two comments are listed: Ana's first, with its actions panel visible, then another
        // author's, whose panel is gone.
        assertEquals(2, panel.getChildCount());
        View mio = panel.getChildAt(0), otro = panel.getChildAt(1);
        assertEquals("¡Hola Marta!", ((TextView) mio.findViewById(R.id.txtTexto)).getText().toString());
        assertEquals(View.VISIBLE, mio.findViewById(R.id.pnlAcciones).getVisibility());
        assertEquals("Bienvenida", ((TextView) otro.findViewById(R.id.txtTexto)).getText().toString());
        assertEquals(View.GONE, otro.findViewById(R.id.pnlAcciones).getVisibility());

        mio.findViewById(R.id.btnBorrar).performClick();
        // button2 is the dialog's negative button, so cancelling keeps Ana's comment on the
        // server.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        // Lets pending work run, so a delete sent despite the cancel would show up in the count.
        dejarCorrer();
        assertEquals(1, comentarios("12", ANA).size());

        mio.findViewById(R.id.btnBorrar).performClick();
        // button1 is the positive button; confirming leaves only the other author's comment in the
        // panel.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        esperar(() -> panel.getChildCount() == 1);
        assertEquals(main.getString(R.string.comentario_eliminado), ShadowToast.getTextOfLatestToast());
        assertEquals("Bienvenida", ((TextView) panel.getChildAt(0).findViewById(R.id.txtTexto)).getText().toString());
        assertTrue(comentarios("12", ANA).isEmpty());
    }

    @Test
    public void unErrorHttpEnElDetalleOAlBorrarUnComentarioNoRompe() throws Exception {
        // The server answers 500 for the detail endpoint on the first opening.
        servidor.fallan.put("/api/post/detail", 500);
        verDetalles("12");
        final Activity sinDetalle = siguiente(main);
        dejarCorrer();
        assertTrue(libre());
        // Without the detail response the screen still shows the text it was given from the list
        // row.
        assertEquals("Hola a todos desde Getafe", texto(sinDetalle, R.id.lblTexto));

        servidor.fallan.clear();
        verDetalles("12");
        final Activity detalle = siguiente(main);
        final LinearLayout panel = detalle.findViewById(R.id.pnlTablaOpciones);
        esperar(() -> panel.getChildCount() == 2 && libre());
        // Now the delete endpoint fails with 500 after the detail has loaded, so the comment row
        // must stay.
        servidor.fallan.put("/api/comment/delete", 500);
        panel.getChildAt(0).findViewById(R.id.btnBorrar).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        esperar(() -> "No se ha podido eliminar".equals(ShadowToast.getTextOfLatestToast()));
        // No success toast is shown and both comments remain in the panel.
        assertFalse(ShadowToast.showedToast(main.getString(R.string.comentario_eliminado)));
        assertEquals(2, panel.getChildCount());
    }

    @Test
    public void elDetalleDeUnaNoticiaSinAutorSeAbre() throws Exception {
        // Parsed from JSON with only id and text, so Gson leaves the author field null.
        Noticia sinAutor = new Gson().fromJson("{\"id\":\"12\",\"text\":\"Hola a todos desde Getafe\"}", Noticia.class);
        // Opened directly with the item in the NOTICIA extra instead of through the list.
        final Activity detalle = abrir(new Intent(main, NoticiaDetalleActivity.class).putExtra("NOTICIA", sinAutor));
        assertEquals("Hola a todos desde Getafe", texto(detalle, R.id.lblTexto));
        // The counts still load from the server for id 12.
        esperar(() -> "2".equals(texto(detalle, R.id.lblNumLove)) && libre());
    }

    /** Pulsa "ver detalles" en la fila de la noticia y devuelve el intent lanzado. */
    private Intent verDetalles(String id) {
        filaDe(id).findViewById(R.id.btnVerDetalles).performClick();
        // peek leaves the intent queued, so siguiente(main) can still start that activity
        // afterwards.
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals(NoticiaDetalleActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Coloca la lista en la fila de la noticia y devuelve su vista. */
    private View filaDe(String id) {
        // Linear search for the adapter index of the id; the id must be present in the array.
        Noticia[] noticias = ((TablaPostHomeAdapter) lista.getAdapter()).getNoticias();
        int fila = 0;
        while (!noticias[fila].getId().equals(id)) {
            fila++;
        }
        // Adapter position is index + 1 because position 0 is taken by a row before the news; an
        // id at index 2 sits at position 3.
        lista.scrollToPosition(fila + 1);
        // Measuring and laying out at a fixed 480x800 after the scroll makes the RecyclerView
        // create and bind the holder for that position, so findViewHolderForAdapterPosition can
        // return it.
        lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 480, 800);
        return lista.findViewHolderForAdapterPosition(fila + 1).itemView;
    }

    /** Sin diálogo de proceso a la vista. */
    private boolean libre() {
        // Counts as idle when no dialog was ever shown or the latest one is no longer showing.
        return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing();
    }

    private static String texto(Activity actividad, int id) {
        return ((TextView) actividad.findViewById(id)).getText().toString();
    }

    /** Reacción de Ana a la noticia en el stand-in, -1 si no hay. */
    private int reaccion(String post) {
        // Returns the type of the first matching reaction by Ana on the post, ignoring entries
        // whose enAccion flag is set.
        for (ServidorStub.Reaccion r : servidor.reacciones) {
            if (!r.enAccion && r.objeto.equals(post) && r.autor.equals(ANA)) {
                return r.tipo;
            }
        }
        return -1;
    }

    /**
     * Counts reactions of one type on a post from any author, ignoring enAccion entries; for
     * example, cuenta("12", 0) counts love reactions.
     */
    private int cuenta(String post, int tipo) {
        int n = 0;
        for (ServidorStub.Reaccion r : servidor.reacciones) {
            if (!r.enAccion && r.objeto.equals(post) && r.tipo == tipo) {
                n++;
            }
        }
        return n;
    }

    /**
     * Texts of one author's comments on a post, in the order servidor.comentarios holds them.
     */
    private List<String> comentarios(String post, String autor) {
        List<String> textos = new ArrayList<>();
        for (ServidorStub.Comentario c : servidor.comentarios) {
            if (c.post.equals(post) && c.autor.equals(autor)) {
                textos.add(c.texto);
            }
        }
        return textos;
    }
}
