/*
 * Registration step for actions and languages. It takes the RegisterParameters passed under
 * "REGISTRO" and builds the list of actions from four fixed text fields plus any rows added with
 * btnAnadir. The languages come from toggle buttons plus a free-text field. Both lists are written
 * into dtoRegistro, which is then passed under "REGISTRO" to TablaAportacionesActivity. The
 * acciones list holds every action field in display order; btnAnadir appends to both that list and
 * pnlAcciones, so the two stay in step.
 */
package cam.es.rie.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cam.es.rie.R;
import cam.es.rie.dto.parameters.AccionRegistro;
import cam.es.rie.dto.parameters.RegisterParameters;
import cam.es.rie.util.RieActivity;

import java.util.ArrayList;
import java.util.List;

public class NuevoUsuarioIdioma extends RieActivity {
    /**
     * Gives one-of-many selection across toggle buttons nested in LinearLayout rows of a
     * RadioGroup. Each child toggle is checked only if its id equals the newly checked id i, and
     * all others are unchecked.
     */
    static final RadioGroup.OnCheckedChangeListener ToggleListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            for (int j = 0;j < radioGroup.getChildCount();j++)
                for (int k = 0;k<((LinearLayout)radioGroup.getChildAt(j)).getChildCount();k++)

                    if ( radioGroup.getChildAt(j) instanceof LinearLayout )
                    {
                        ToggleButton view = (ToggleButton)((LinearLayout)radioGroup.getChildAt(j)).getChildAt(k);
                        if ( view != null )
                            view.setChecked( view.getId() == i );
                    }
        }
    };

    RegisterParameters dtoRegistro;
    /**
     * Every action field, fixed or added, in the order they appear; accNext reads only this list.
     */
    List<EditText> acciones = new ArrayList<EditText>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nuevo_usuario_idioma);
        setBackground(R.mipmap.bk_login_3, null);
        dtoRegistro = (RegisterParameters)getIntent().getSerializableExtra("REGISTRO");

        ToggleButton btnEspaniol = findViewById(R.id.btnEspaniol);
        // Spanish is preselected, so the language list is not empty unless the user untoggles it.
        btnEspaniol.setChecked(true);

        ((EditText)findViewById(R.id.txtAccion1)).setHint("1.");
        ((EditText)findViewById(R.id.txtAccion2)).setHint("2.");
        ((EditText)findViewById(R.id.txtAccion3)).setHint("3.");
        ((EditText)findViewById(R.id.txtAccion4)).setHint("4.");
        acciones.add((EditText)findViewById(R.id.txtAccion1));
        acciones.add((EditText)findViewById(R.id.txtAccion2));
        acciones.add((EditText)findViewById(R.id.txtAccion3));
        acciones.add((EditText)findViewById(R.id.txtAccion4));

        TextView lblTitulo=findViewById(R.id.lblTitulo);
        Typeface typeFace= Typeface.createFromAsset(getAssets(),"fonts/Arvo/Arvo-Regular.ttf");
        lblTitulo.setTypeface(typeFace);
        lblTitulo.setTextSize(20);

        Button btnAnadir = findViewById(R.id.btnAnadir);

        btnAnadir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each added field gets its own row layout, appended to pnlAcciones.
                LinearLayout linearLayout = new LinearLayout(NuevoUsuarioIdioma.this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(layoutParams);

                EditText txt = new EditText(NuevoUsuarioIdioma.this);
                LinearLayout.LayoutParams layoutParamsTxt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // The margins go on the row's parameters, which the row already holds by
                // reference: 20 above and 10 below.
                layoutParams.setMargins(0,20,0,10);
                txt.setLayoutParams(layoutParamsTxt);
                txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
                txt.setPadding(10,10,5,10);
                // The hint numbers follow the list size. With the four fixed fields, the first
                // added field shows "5." and the next "6.".
                txt.setHint((acciones.size() + 1) + ".");
                txt.setHintTextColor(Color.GRAY);

                // From API 23 on, the color is resolved against the activity theme; older versions
                // use the theme-less getColor overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    txt.setBackgroundColor(getResources().getColor(R.color.colorAmarillo2,NuevoUsuarioIdioma.this.getTheme()));
                } else {
                    txt.setBackgroundColor(getResources().getColor(R.color.colorAmarillo2));
                }

                acciones.add(txt);
                linearLayout.addView(txt);
                ((LinearLayout)NuevoUsuarioIdioma.this.findViewById(R.id.pnlAcciones)).addView(linearLayout);
            }
        });
    }

    public void onToggle(View view) {
    }


    @Override
    public void accAnterior(View view){
        View viewC = getCurrentFocus();
        if (viewC != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewC.getWindowToken(), 0);
        }

        finish();
    }

    public void accNext(View view){
        View viewC = getCurrentFocus();
        if (viewC != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewC.getWindowToken(), 0);
        }

        // Empty fields are skipped, so the action list may end up empty. Field order is kept.
        ArrayList<AccionRegistro> accion=new ArrayList<>();
        for (EditText txtAcc : acciones) {
            if (!txtAcc.getText().toString().isEmpty()) {
                AccionRegistro dto = new AccionRegistro();
                dto.setText(txtAcc.getText().toString());
                accion.add(dto);
            }
        }
        // Actions are stored before the language check, so they are already set on dtoRegistro
        // even if the method then returns early.
        dtoRegistro.setActions(accion);

        // Checked toggles add two-letter language codes in this fixed order, and the free text is
        // appended last exactly as typed. For example, Spanish and English checked with "eu" typed
        // gives ["es","en","eu"].
        ArrayList<String> idiomas=new ArrayList<>();

        if (((ToggleButton)this.findViewById(R.id.btnEspaniol)).isChecked())
            idiomas.add("es");
        if (((ToggleButton)this.findViewById(R.id.btnIngles)).isChecked())
            idiomas.add("en");
        if (((ToggleButton)this.findViewById(R.id.btnAleman)).isChecked())
            idiomas.add("de");
        if (((ToggleButton)this.findViewById(R.id.btnFrances)).isChecked())
            idiomas.add("fr");
        if (((ToggleButton)this.findViewById(R.id.btnChino)).isChecked())
            idiomas.add("zh");
        if (((ToggleButton)this.findViewById(R.id.btnPortugues)).isChecked())
            idiomas.add("pt");
        if (((ToggleButton)this.findViewById(R.id.btnRuso)).isChecked())
            idiomas.add("ru");
        if (((ToggleButton)this.findViewById(R.id.btnArabe)).isChecked())
            idiomas.add("ar");
        if (((ToggleButton)this.findViewById(R.id.btnItaliano)).isChecked())
            idiomas.add("it");
        if (!((EditText)this.findViewById(R.id.txtAnadir)).getText().toString().isEmpty()) {
            idiomas.add(((EditText) this.findViewById(R.id.txtAnadir)).getText().toString());
        }

        // At least one language is required; there is no such rule for actions.
        if (idiomas.isEmpty())
        {
            Toast.makeText(this, R.string.ha_de_rellenar,Toast.LENGTH_SHORT).show();
            return;
        }

        dtoRegistro.setLanguage((String[])idiomas.toArray(new String[idiomas.size()]));

        Intent intent = new Intent(this, TablaAportacionesActivity.class);
        intent.putExtra("REGISTRO", dtoRegistro);
        startActivity(intent);
    }
}
