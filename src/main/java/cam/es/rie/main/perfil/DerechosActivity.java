/*
 * Shows the rights text from R.string.disclaim under a title set in the Arvo Regular font at size
 * 24, over the responsibilities background. The screen has no interaction beyond displaying this.
 */
package cam.es.rie.main.perfil;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import cam.es.rie.R;
import cam.es.rie.util.RieActivity;

/**
 * Pantalla para mostrar los derechos.
 *
 */
public class DerechosActivity extends RieActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_derechos);
        setBackground(R.mipmap.configuracion_responsabilidades, null);

        TextView lblTitulo = findViewById(R.id.lblTitulo);
        //Cambio del tipo de fuente del título
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Arvo/Arvo-Regular.ttf");
        lblTitulo.setTypeface(typeFace);
        lblTitulo.setTextSize(24);

        //Cargamos el texto de Derechos
        TextView txtDisclaim = findViewById(R.id.txtDisclaim);
        // The text comes from string resources, so it follows the app's current locale.
        txtDisclaim.setText(R.string.disclaim);
    }

}
