/*
 * One step of the profile edit, for spoken languages: it pre-selects nine toggle buttons from the
 * language codes in the "REGISTRO" extra and puts one free-text language in txtAnadir. accNext
 * collects the selection back into the data and passes it on to
 * ConfiguracionUsuariosAportacionesActivity. When that activity returns
 * MainActivity.MODIFICACION_PERFIL_EXITO, this one returns the same code and finishes, so a
 * success unwinds the whole chain.
 */
package cam.es.rie.main.perfil;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cam.es.rie.R;
import cam.es.rie.dto.parameters.RegisterParameters;
import cam.es.rie.main.MainActivity;
import cam.es.rie.util.RieActivity;

import java.util.ArrayList;

public class ConfiguracionIdiomaHablas extends RieActivity {

    /**
     * Carried from step to step; accNext replaces its language array.
     */
    RegisterParameters dtoRegistro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_configuracion_idioma_hablas);
        setBackground(R.mipmap.configuracion_datos_idioma, null);

        // Must carry a non-null language array, since the loop below iterates it directly.
        dtoRegistro = (RegisterParameters) getIntent().getSerializableExtra("REGISTRO");

        TextView lblTitulo = findViewById(R.id.lblTitulo);
        Typeface typeFace2 = Typeface.createFromAsset(getAssets(), "fonts/Arvo/Arvo-Regular.ttf");
        lblTitulo.setTypeface(typeFace2);
        lblTitulo.setTextSize(30);

        int i = 0;
        // Codes match without regard to case; an unrecognised code goes into txtAnadir only if it
        // is the last element, so {"es","xx"} shows xx but {"xx","es"} does not show it and drops
        // it on save.
        for (String language : dtoRegistro.getLanguage()) {
            if (language.equalsIgnoreCase("es")) {
                ((ToggleButton)findViewById(R.id.btnEspaniol)).setChecked(true);
            } else if (language.equalsIgnoreCase("en")) {
                ((ToggleButton)findViewById(R.id.btnIngles)).setChecked(true);
            } else if (language.equalsIgnoreCase("de")) {
                ((ToggleButton)findViewById(R.id.btnAleman)).setChecked(true);
            } else if (language.equalsIgnoreCase("fr")) {
                ((ToggleButton)findViewById(R.id.btnFrances)).setChecked(true);
            } else if (language.equalsIgnoreCase("zh")) {
                ((ToggleButton)findViewById(R.id.btnChino)).setChecked(true);
            } else if (language.equalsIgnoreCase("pt")) {
                ((ToggleButton)findViewById(R.id.btnPortugues)).setChecked(true);
            } else if (language.equalsIgnoreCase("ru")) {
                ((ToggleButton)findViewById(R.id.btnRuso)).setChecked(true);
            } else if (language.equalsIgnoreCase("ar")) {
                ((ToggleButton)findViewById(R.id.btnArabe)).setChecked(true);
            } else if (language.equalsIgnoreCase("it")) {
                ((ToggleButton)findViewById(R.id.btnItaliano)).setChecked(true);
            } else if ( i == dtoRegistro.getLanguage().length -1 ){
                ((EditText)findViewById(R.id.txtAnadir)).setText(language);
            }
            i++;
        }
    }

    public void accNext(View view){
        ArrayList<String> idiomas = new ArrayList<>();

        // Codes are collected in the fixed toggle order es, en, de, fr, zh, pt, ru, ar, it, with
        // the free text last and kept exactly as typed.
        if (((ToggleButton)findViewById(R.id.btnEspaniol)).isChecked()) {
            idiomas.add("es");
        }
        if (((ToggleButton)findViewById(R.id.btnIngles)).isChecked()) {
            idiomas.add("en");
        }
        if (((ToggleButton)findViewById(R.id.btnAleman)).isChecked()) {
            idiomas.add("de");
        }
        if (((ToggleButton)findViewById(R.id.btnFrances)).isChecked()) {
            idiomas.add("fr");
        }
        if (((ToggleButton)findViewById(R.id.btnChino)).isChecked()) {
            idiomas.add("zh");
        }
        if (((ToggleButton)findViewById(R.id.btnPortugues)).isChecked()) {
            idiomas.add("pt");
        }
        if (((ToggleButton)findViewById(R.id.btnRuso)).isChecked()) {
            idiomas.add("ru");
        }
        if (((ToggleButton)findViewById(R.id.btnArabe)).isChecked()) {
            idiomas.add("ar");
        }
        if (((ToggleButton)findViewById(R.id.btnItaliano)).isChecked()) {
            idiomas.add("it");
        }
        if (!((EditText)findViewById(R.id.txtAnadir)).getText().toString().isEmpty()) {
            idiomas.add(((EditText)findViewById(R.id.txtAnadir)).getText().toString());
        }

        // At least one language is required before moving on.
        if ( idiomas.isEmpty() )
            Toast.makeText(this, R.string.ha_de_rellenar, Toast.LENGTH_SHORT).show();
        else {

            dtoRegistro.setLanguage(idiomas.toArray(new String[idiomas.size()]));

            Intent intent = new Intent(this, ConfiguracionUsuariosAportacionesActivity.class);
            intent.putExtra("REGISTRO", dtoRegistro);
            // Started for a result so that a success code can be passed back up.
            startActivityForResult(intent, MainActivity.MODIFICACION_PERFIL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked: any child returning the success code closes this step
        // with that code, and any other result leaves it open.
        if ( resultCode == MainActivity.MODIFICACION_PERFIL_EXITO ) {
            setResult(MainActivity.MODIFICACION_PERFIL_EXITO);
            finish();
        }
    }

}
