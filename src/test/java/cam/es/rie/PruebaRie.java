package cam.es.rie;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cam.es.rie.main.MainActivity;
import cam.es.rie.stub.ServidorStub;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base de los tests: cada test habla con un stand-in nuevo del servidor, al que la app llega por
 * el proxy HTTP de la JVM, sin cambiar sus direcciones.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaRie {

    protected ServidorStub servidor;

    @Before
    public void arrancarServidor() throws Exception {
        // FileProvider guarda en un estatico las raices del primer test que lo usa; cada test tiene
        // su propio directorio de ficheros.
        Field raices = FileProvider.class.getDeclaredField("sCache");
        raices.setAccessible(true);
        ((Map<?, ?>) raices.get(null)).clear();
        servidor = ServidorStub.arrancar();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(servidor.getPuerto()));
    }

    @After
    public void pararServidor() {
        servidor.parar();
    }

    /** Hace correr el hilo principal, donde llegan las respuestas de OkHttp, hasta que se cumpla la condicion. */
    protected void esperar(Callable<Boolean> condicion) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("La condicion no se cumplio a tiempo");
    }

    /** Hace correr el hilo principal un rato, para lo que no debe ocurrir. */
    protected void dejarCorrer() throws Exception {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Abre, como lo haria Android, la actividad que resuelve el intent. */
    protected Activity abrir(Intent intent) {
        if (intent.getComponent() == null) {
            List<ResolveInfo> destinos = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(intent, 0);
            if (destinos.isEmpty()) {
                fail("Nada resuelve " + intent);
            }
            intent.setClassName(destinos.get(0).activityInfo.packageName, destinos.get(0).activityInfo.name);
        }
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Abre la siguiente actividad que ha lanzado la dada. */
    protected Activity siguiente(Activity actividad) {
        Intent intent = shadowOf(actividad).getNextStartedActivity();
        assertNotNull("No se lanzo ninguna actividad", intent);
        return abrir(intent);
    }

    /** Abre la actividad de inicio que nombra el manifiesto. */
    protected Activity abrirLanzador() {
        return abrir(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** Entra desde la pantalla de acceso, como lo hace un miembro, y abre la pantalla principal. */
    protected MainActivity iniciarSesion(String email, String password) throws Exception {
        final Activity acceso = abrirLanzador();
        ((EditText) acceso.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) acceso.findViewById(R.id.txtPassword)).setText(password);
        acceso.findViewById(R.id.btnSiguiente).performClick();
        esperar(() -> shadowOf(acceso).peekNextStartedActivity() != null);
        return (MainActivity) siguiente(acceso);
    }

    /** Espera al aviso (AlertDialog de soporte) que muestra la pantalla y devuelve su mensaje. */
    protected String mensajeMostrado() throws Exception {
        esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return texto(ShadowDialog.getLatestDialog().findViewById(android.R.id.message));
    }

    /** Pulsa el boton (android.R.id.button1, button2) del dialogo que esta a la vista. */
    protected void pulsaDialogo(int boton) {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        dialogo.findViewById(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Da los permisos de almacenamiento que piden la galeria (multipicker) y la camara. */
    protected void permitirFotos() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected static String texto(View vista) {
        return ((TextView) vista).getText().toString();
    }

    protected static String texto(View vista, int id) {
        return texto(vista.findViewById(id));
    }

    /** Elige una pestaña de la pantalla principal, como lo hace un miembro, y devuelve la vista de su página. */
    protected View pestania(MainActivity main, int posicion) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(posicion).select();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + posicion).getView();
    }
}
