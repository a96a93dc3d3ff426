/*
 * Lets the user choose the app language from ToggleButtons grouped in LinearLayout rows inside a
 * RadioGroup. onResume checks the button whose tag matches the stored preference. onToggle records
 * the pressed button's tag and rebuilds the layout through actualizaIdioma, which is also where
 * the change listener is attached. Leaving through next or back after a change opens a dialog.
 * Accepting saves the preference and updates the locale, then finishes with
 * RESULTADO_REFRESCA_IDIOMA. Cancelling finishes with no result set.
 */
package cam.es.rie.main.perfil;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import cam.es.rie.R;
import cam.es.rie.util.Preferencias;
import cam.es.rie.util.RieActivity;

import java.util.Locale;

/**
 * Pantalla para elegir el idioma de la aplicación.
 *
 */
public class IdiomaUsuarioActivity extends RieActivity {
    /**
     * Set only by the radio group listener. It decides whether leaving the screen asks for
     * confirmation.
     */
    boolean isIdiomaCambiado = false;
    /**
     * Tag of the last pressed toggle, used as the Locale language in setIdioma. It stays empty
     * until onToggle runs.
     */
    String idioma = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idioma_usuario);
        setBackground(R.mipmap.configuracion_datos_idioma, null);

        TextView lblTitulo = findViewById(R.id.lblTitulo);
        //Cambio del tipo de fuente del título
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Arvo/Arvo-Regular.ttf");
        lblTitulo.setTypeface(typeFace);
        lblTitulo.setTextSize(30);

        //Cargamos el tipo de fuente del botón

        typeFace = Typeface.createFromAsset(getAssets(), "fonts/Arvo/Arvo-Bold.ttf");
        ((Button) findViewById(R.id.btnAceptar)).setTypeface(typeFace);
        ((Button) findViewById(R.id.btnAceptar)).setTextSize(20);
    }

    /**
     * Re-inflates the layout with the title at size 20, unlike the 30 used in onCreate. It
     * attaches the change listener that onCreate does not set, so isIdiomaCambiado can become true
     * only after onToggle.
     */
    private void actualizaIdioma() {
        setContentView(R.layout.activity_idioma_usuario);
        setBackground(R.mipmap.configuracion_datos_idioma, null);

        TextView lblTitulo = findViewById(R.id.lblTitulo);
        //Cambio del tipo de fuente del título
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Arvo/Arvo-Regular.ttf");
        lblTitulo.setTypeface(typeFace);
        lblTitulo.setTextSize(20);

        //Cargamos el tipo de fuente del botón
        typeFace = Typeface.createFromAsset(getAssets(), "fonts/Arvo/Arvo-Bold.ttf");
        ((Button) findViewById(R.id.btnAceptar)).setTypeface(typeFace);
        ((Button) findViewById(R.id.btnAceptar)).setTextSize(20);

        RadioGroup radioGroup = findViewById(R.id.toggleGroup);

        //marco aquel que esté elegido
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                isIdiomaCambiado = true;
                // RadioGroup manages only RadioButton children, so single selection across the
                // nested rows is done by hand. Each toggle is checked only if its id equals
                // checkedId.
                for (int j = 0; j<radioGroup.getChildCount(); j++) {
                    for (int k = 0; k<((LinearLayout)radioGroup.getChildAt(j)).getChildCount(); k++){
                        if (radioGroup.getChildAt(j) instanceof LinearLayout){
                            ToggleButton view = (ToggleButton) ((LinearLayout)radioGroup.getChildAt(j)).getChildAt(k);
                            if (view!=null){
                                view.setChecked(view.getId() == checkedId);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void accAnterior(View view) {
        super.accAnterior(view);
    }

    /**
     * With no change, next behaves like the back action, through accAnterior.
     */
    public void accNext(View view) {
        if(isIdiomaCambiado) {
            controlCambioIdioma();
        } else {
            super.accAnterior(view);
        }
    }

    /**
     * Accept saves and applies the language and returns RESULTADO_REFRESCA_IDIOMA. Cancel closes
     * without setting a result, keeping the current language.
     */
    private void controlCambioIdioma() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.idioma_cambiado)
                .setMessage(R.string.idioma_cambiado_ex)
                .setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //New value for language//
                        setIdioma();
                        dialog.dismiss();
                        IdiomaUsuarioActivity.this.setResult(ConfiguracionMainFragment.RESULTADO_REFRESCA_IDIOMA);
                        // The caller receives RESULTADO_REFRESCA_IDIOMA and can refresh its texts.
                        // Cancel sets no result, so the caller gets Android's default
                        // RESULT_CANCELED.
                        IdiomaUsuarioActivity.this.finish();
                    }
                }).setNegativeButton(R.string.Cancelar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //No changes-continue with the same language//

                IdiomaUsuarioActivity.this.finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The back key follows the same rule as next: a pending change must be confirmed or discarded.
     */
    public void onBackPressed() {
        if(isIdiomaCambiado) {
            controlCambioIdioma();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        RadioGroup radioGroup = findViewById(R.id.toggleGroup);

        //marco aquel que esté elegido
        String language[] = Preferencias.getLanguage(this);

        // Element 0 of the stored language array is compared with each toggle's tag. The break
        // exits only the inner loop.
        for (int j = 0; j<radioGroup.getChildCount(); j++) {
            for (int k = 0; k<((LinearLayout)radioGroup.getChildAt(j)).getChildCount(); k++){
                if (radioGroup.getChildAt(j) instanceof LinearLayout){
                    ToggleButton view = (ToggleButton) ((LinearLayout)radioGroup.getChildAt(j)).getChildAt(k);
                    if (view!=null){
                        if(language[0].equals(view.getTag())) {
                            view.setChecked(true);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves the preference before touching the locale, so the choice persists even if the update
     * throws, which is only logged. Setting the default Locale and the base context configuration
     * makes resources loaded afterwards use the new language.
     */
    private void setIdioma() {
        muestraProceso(getString(R.string.ejecutando_proceso), getString(R.string.ejecutando_proceso_espere));
        Preferencias.setLanguage(this, idioma);

        try {
            Locale locale = new Locale(idioma);
            Locale.setDefault(locale);

            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception ex) {
            Log.e(Preferencias.class.getName(), "Error al establecer el idioma.", ex);
        }
        ocultaProceso();
    }

    public void onToggle(View view) {
        // The tag of the pressed button is the language code stored for setIdioma.
        idioma = (String)view.getTag();

        actualizaIdioma();

        ((ToggleButton)view).setChecked(true);
        ((RadioGroup)findViewById(R.id.toggleGroup)).check(view.getId());
    }
}
