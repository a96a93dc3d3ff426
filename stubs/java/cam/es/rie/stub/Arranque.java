/*
 * Runs the launcher activity for only fifty main-looper idles 20 ms apart, at least a second in
 * all, unlike a phone that keeps the app running. It then captures the screen once and stops the
 * server. The text dump skips views that are not VISIBLE, together with their subtrees, and prints
 * an empty field's hint in brackets.
 */
package cam.es.rie.stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Hace de telefono: arranca el stand-in del servidor de la app (ServidorStub), apunta a el el proxy
 * HTTP y lanza, bajo Robolectric, la actividad de inicio que nombra el manifiesto, como lo haria
 * Android. Escribe lo que muestra la pantalla en target/pantalla.png y sus textos en
 * target/pantalla.txt. Se lanza con el comando del README (no forma parte de los tests).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        ServidorStub servidor = ServidorStub.arrancar();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(servidor.getPuerto()));
        try {
            Intent inicio = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(inicio, 0).get(0);
            inicio.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            View raiz = Robolectric.buildActivity(Class.forName(info.activityInfo.name)
                    .asSubclass(android.app.Activity.class), inicio).setup().get()
                    .getWindow().getDecorView();
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
            raiz.draw(new Canvas(imagen));
            new File("target").mkdirs();
            try (FileOutputStream png = new FileOutputStream("target/pantalla.png")) {
                imagen.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            try (PrintWriter textos = new PrintWriter("target/pantalla.txt", "UTF-8")) {
                textos.println(info.activityInfo.name);
                escribirTextos(raiz, textos);
            }
        } finally {
            servidor.parar();
        }
    }

    private static void escribirTextos(View vista, PrintWriter textos) {
        if (vista.getVisibility() != View.VISIBLE) {
            return;
        }
        if (vista instanceof TextView) {
            CharSequence texto = ((TextView) vista).getText();
            CharSequence pista = ((TextView) vista).getHint();
            if (texto != null && texto.length() > 0) {
                textos.println(texto);
            } else if (pista != null) {
                textos.println("[" + pista + "]");
            }
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                escribirTextos(((ViewGroup) vista).getChildAt(i), textos);
            }
        }
    }
}
