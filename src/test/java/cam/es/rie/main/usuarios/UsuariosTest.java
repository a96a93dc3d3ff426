/*
 * Exercises the members tab and the member detail screen against servidor's in-memory data, logged
 * in as Ana. A helper selects the third tab and waits until the RecyclerView has bound its first
 * row. A detail screen is reached by clicking a row, and it is read through the single action row
 * of the member shown. Reaction tests click the love, like and dislike toggles, then check both
 * the counters on screen and the reaction the server holds for Ana, found by her hash. Other tests
 * change servidor's members, files, tokens or failing paths before or after login to cover missing
 * members, HTTP errors, a recreated activity and reused rows.
 */
package cam.es.rie.main.usuarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cam.es.rie.PruebaRie;
import cam.es.rie.R;
import cam.es.rie.login.LoginActivity;
import cam.es.rie.main.MainActivity;
import cam.es.rie.stub.ServidorStub;

import java.util.UUID;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Pestaña de miembros, detalle de un miembro y reacciones a sus acciones. */
public class UsuariosTest extends PruebaRie {

    /**
     * Compared with each reaction's author, which the server stores as the member's hash.
     */
    private static final String ANA = "a1f0c3e5b7d90001";

    /** Entra como Ana, abre la pestaña de miembros y espera la lista. */
    private RecyclerView pestaniaMiembros(MainActivity main) throws Exception {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        final RecyclerView lista = (RecyclerView) main.findViewById(R.id.listUsuarios);
        // Rows are bound only after the member list arrives from the server, so the wait ends once
        // position 0 has a view holder.
        esperar(() -> lista.findViewHolderForAdapterPosition(0) != null);
        return lista;
    }

    /** Fila de la única acción del miembro mostrado. */
    private static View accion(Activity detalle) {
        // Gives null until the detail's actions have been added; the tests wait on it as the sign
        // that loading has finished.
        return ((LinearLayout) detalle.findViewById(R.id.itemAccionRealizada)).getChildAt(0);
    }

    /** Reacción de Ana a la acción dada en el stand-in, -1 si no hay. */
    private int reaccionDeAna(String accion) {
        // The server keeps one reaction per member and object, so the first match is the only one;
        // tipo is 0 love, 1 like, 2 dislike.
        for (ServidorStub.Reaccion r : servidor.reacciones) {
            if (r.enAccion && r.objeto.equals(accion) && r.autor.equals(ANA)) {
                return r.tipo;
            }
        }
        return -1;
    }

    @Test
    public void listaDetalleYReaccionesAUnaAccion() throws Exception {
        MainActivity main = iniciarSesion("ana@rie.example", "ana12345");
        RecyclerView lista = pestaniaMiembros(main);
        // Two rows: the server's member list leaves out the member who asks for it, so Ana is not
        // listed.
        assertEquals(2, lista.getAdapter().getItemCount());
        View fila = lista.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Luis Martín Ruiz", texto(fila, R.id.txtUsuario));
        assertEquals("Alcalá de Henares - España", texto(fila, R.id.txtCiudad));
        assertEquals(main.getString(R.string.skill_proyectos), texto(fila, R.id.txtSkill));

        fila.performClick();
        final Activity detalle = siguiente(main);
        assertTrue(detalle instanceof UsuarioDetalleActivity);
        esperar(() -> accion(detalle) != null);
        View pantalla = detalle.getWindow().getDecorView();
        assertEquals("Luis Martín Ruiz", texto(pantalla, R.id.lblNombre));
        // The detail joins city and country with a comma, while the list row joins them with " -
        // ".
        assertEquals("Alcalá de Henares, España", texto(pantalla, R.id.lblCiudad));
        assertEquals("luis@rie.example", texto(pantalla, R.id.lblCuenta));
        assertEquals(main.getString(R.string.ESPAÑOL) + ", " + main.getString(R.string.FRANCES),
                texto(pantalla, R.id.lblIdiomas));
        assertEquals(main.getString(R.string.skill_proyectos).toUpperCase(),
                texto(pantalla, R.id.lblExperiencia));
        // Labels show every skill of the member, joined and upper-cased, while the experience
        // field shows only the expert skill.
        assertEquals((main.getString(R.string.skill_diseno_web) + ", " + main.getString(R.string.skill_proyectos)).toUpperCase(),
                texto(pantalla, R.id.lblEtiquetas));
        // Takes the action's id from the server by its text so that reaccionDeAna can find Ana's
        // reaction to it; if two actions shared the text, the last one would win.
        String id = null;
        for (ServidorStub.Accion a : servidor.acciones) {
            if (a.texto.equals("Clases de apoyo los martes")) id = a.id;
        }
        assertEquals("Clases de apoyo los martes", texto(accion(detalle), R.id.lblAccion));
        // The single like is Ana's own, so the like toggle starts checked.
        assertEquals("1", texto(accion(detalle), R.id.lblMeGusta));
        assertTrue(((ToggleButton) accion(detalle).findViewById(R.id.btnLike)).isChecked());

        // Retira su "me gusta"
        accion(detalle).findViewById(R.id.btnLike).performClick();
        // Clicking a checked like removes the reaction: the count goes from 1 to 0, and Ana has no
        // reaction left.
        esperar(() -> "0".equals(texto(accion(detalle), R.id.lblMeGusta)));
        assertEquals(-1, reaccionDeAna(id));
        assertFalse(((ToggleButton) accion(detalle).findViewById(R.id.btnLike)).isChecked());

        // "Me encanta", y luego cambia a "no me gusta"
        accion(detalle).findViewById(R.id.btnLove).performClick();
        esperar(() -> "1".equals(texto(accion(detalle), R.id.lblLoAmo)));
        // Love is type 0.
        assertEquals(0, reaccionDeAna(id));
        accion(detalle).findViewById(R.id.btnDislike).performClick();
        esperar(() -> "1".equals(texto(accion(detalle), R.id.lblNoMeGusta)));
        // Dislike replaces love because the server drops a member's earlier reaction to an object
        // before adding the new one: loves go from 1 to 0, dislikes from 0 to 1, and the type
        // becomes 2.
        assertEquals(2, reaccionDeAna(id));
        assertEquals("0", texto(accion(detalle), R.id.lblLoAmo));
        assertTrue(((ToggleButton) accion(detalle).findViewById(R.id.btnDislike)).isChecked());
        assertFalse(((ToggleButton) accion(detalle).findViewById(R.id.btnLove)).isChecked());

        // Y lo vuelve a poner
        accion(detalle).findViewById(R.id.btnLike).performClick();
        esperar(() -> "1".equals(texto(accion(detalle), R.id.lblMeGusta)));
        // Like again gives type 1, and dislikes fall back to 0.
        assertEquals(1, reaccionDeAna(id));
        assertEquals("0", texto(accion(detalle), R.id.lblNoMeGusta));
    }

    @Test
    public void skillFueraDelCatalogoUsaLaDescripcionDelServidor() throws Exception {
        // Changed before login so that the first member list already carries it. The test expects
        // a code outside the app's catalogue to show the description the server sends.
        servidor.miembros.get(1).expertas.clear();
        servidor.miembros.get(1).expertas.put("99", "Cocina");
        MainActivity main = iniciarSesion("ana@rie.example", "ana12345");
        View fila = pestaniaMiembros(main).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Cocina", texto(fila, R.id.txtSkill));
        fila.performClick();
        final Activity detalle = siguiente(main);
        esperar(() -> accion(detalle) != null);
        assertEquals("Cocina", texto(detalle.getWindow().getDecorView(), R.id.lblExperiencia));
    }

    @Test
    public void miembroQueYaNoExisteMuestraElAviso() throws Exception {
        MainActivity main = iniciarSesion("ana@rie.example", "ana12345");
        View fila = pestaniaMiembros(main).findViewHolderForAdapterPosition(0).itemView;
        // Removed after the row is on screen, so the click asks for a member the server no longer
        // has; the server answers with code 101 and a body holding a title and this message.
        servidor.miembros.remove(1);
        fila.performClick();
        final Activity detalle = siguiente(main);
        esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        assertEquals("El miembro no existe",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The failed load adds no action rows.
        assertEquals(0, ((LinearLayout) detalle.findViewById(R.id.itemAccionRealizada)).getChildCount());
    }

    @Test
    public void unErrorHttpEnLaListaOEnElDetalleNoRompeLaApp() throws Exception {
        final MainActivity main = iniciarSesion("ana@rie.example", "ana12345");
        // La lista responde con un error HTTP: ni se rompe ni vuelve al acceso
        servidor.fallan.put("/api/user/list", 500);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        dejarCorrer();
        // After HTTP 500 on the member list, the main screen must neither close nor go back to the
        // login screen.
        assertFalse(main.isFinishing());
        assertFalse(main.progress.isShowing());

        // El detalle de un miembro, tampoco
        servidor.fallan.clear();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).select();
        View fila = pestaniaMiembros(main).findViewHolderForAdapterPosition(0).itemView;
        servidor.fallan.put("/api/user/detail", 500);
        fila.performClick();
        // The detail screen starts even though its request will fail; afterwards its loading
        // dialog must be hidden and it must have no action rows.
        final UsuarioDetalleActivity detalle = (UsuarioDetalleActivity) siguiente(main);
        dejarCorrer();
        assertFalse(detalle.progress.isShowing());
        assertEquals(0, ((LinearLayout) detalle.findViewById(R.id.itemAccionRealizada)).getChildCount());
    }

    @Test
    public void salirConLaListaPendienteNoRompeLaApp() throws Exception {
        final MainActivity main = iniciarSesion("ana@rie.example", "ana12345");
        // Waits for the load that follows login so that only the members request is still pending
        // when the activity is recreated.
        esperar(() -> !main.progress.isShowing());
        // Deja la pantalla (se recrea, como al girarla) con la lista aún pedida: la respuesta
        // llega a una pestaña que ya no tiene actividad
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        main.recreate();
        // No assertion follows: the test passes if the late reply is handled without throwing.
        dejarCorrer();
    }

    @Test
    public void unaFilaReutilizadaNoRecibeLaImagenDelMiembroAnterior() throws Exception {
        // Veinte miembros más, cada uno con su imagen: la lista no cabe en la pantalla
        for (int i = 0; i < 20; i++) {
            ServidorStub.Miembro m = new ServidorStub.Miembro();
            m.hash = "otro" + i;
            m.nombre = "Miembro";
            m.apellidos = String.valueOf(i);
            m.ciudad = "Madrid";
            m.pais = "España";
            ServidorStub.Fichero f = new ServidorStub.Fichero();
            f.nombre = UUID.randomUUID() + ".png";
            f.tipo = "image/png";
            // Each extra member gets a new file name holding a copy of member 1's image bytes, so
            // every row asks for a different URL.
            f.datos = servidor.ficheros.get(servidor.miembros.get(1).imagen).datos;
            servidor.ficheros.put(f.nombre, f);
            m.imagen = f.nombre;
            servidor.miembros.add(m);
        }
        MainActivity main = iniciarSesion("ana@rie.example", "ana12345");
        RecyclerView lista = pestaniaMiembros(main);
        // Las imágenes de las filas aún no mostradas no llegan (la lista no incluye a Ana, la
        // primera); se bajan tres pantallas mientras cargan las de arriba
        int visibles = lista.getChildCount();
        // List position p shows member p + 1, since Ana at index 0 is left out. Members 1 to
        // visibles therefore fill the first screen, and every later member gets code 0, which
        // makes the server close the connection with no answer. With 5 visible rows, members 6 to
        // 22 of the 23 never get an image.
        for (int i = visibles + 1; i < servidor.miembros.size(); i++) {
            servidor.fallan.put("/files/" + servidor.miembros.get(i).imagen, 0);
        }
        for (int i = 0; i < 3; i++) {
            // Scrolling three screen heights makes the RecyclerView reuse rows that showed members
            // whose images did load.
            lista.scrollBy(0, lista.getHeight());
        }
        dejarCorrer();
        // Every row now on screen belongs to a member whose image never arrives, so any drawable
        // found would be one left over from a reused row.
        for (int i = 0; i < lista.getChildCount(); i++) {
            assertNull(((ImageView) lista.getChildAt(i).findViewById(R.id.imgUsuario)).getDrawable());
        }
    }

    @Test
    public void sesionCaducadaVuelveAlAcceso() throws Exception {
        MainActivity main = iniciarSesion("ana@rie.example", "ana12345");
        // With the token map emptied, the member list request gets code 102 when the tab is
        // selected.
        servidor.tokens.clear();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        esperar(() -> main.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
