/*
 * Sends a problem report made of a type chosen in a spinner and free text typed by the user. The
 * spinner is filled from R.array.tipos_problemas, and onItemSelected keeps the chosen label in
 * texto. accNext checks that the text is not empty, shows a progress dialog and calls
 * MainModel.sendProblem asynchronously. The screen closes only when the server reports success.
 * Any other answer or a failure shows an error toast and keeps the form for another try.
 */
package cam.es.rie.main.perfil;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cam.es.rie.R;
import cam.es.rie.dto.response.main.problemas.ResponseProblem;
import cam.es.rie.servidor.MainModel;
import cam.es.rie.util.Constantes;
import cam.es.rie.util.RieActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InformarProblemaActivity extends RieActivity implements AdapterView.OnItemSelectedListener {
    public static final int TIPO_PROBLEMA_NOTICIAS = 0;
    public static final int TIPO_PROBLEMA_RIE = 1;
    public static final int TIPO_PROBLEMA_USUARIOS = 2;
    public static final int TIPO_PROBLEMA_CONFIGURACION = 3;

    /**
     * Index and label of the selected problem type. texto starts as "NOTICIAS" and is overwritten
     * when the spinner reports its first selection. texto is the type sent to the server.
     */
    int opcionSel = 0;
    String texto = "NOTICIAS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informar_problema);
        setBackground(R.mipmap.configuracion_problema, null);

        TextView lblTitulo = findViewById(R.id.lblTitulo);
        //Cambio del tipo de fuente del título
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Arvo/Arvo-Regular.ttf");
        lblTitulo.setTypeface(typeFace);
        lblTitulo.setTextSize(25);

        Button btnEnviar = findViewById(R.id.btnEnviar);
        btnEnviar.setTypeface(typeFace);
        btnEnviar.setTextSize(25);

        Spinner spinner = (Spinner) findViewById(R.id.cmbProblemas);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.tipos_problemas, R.layout.spinner_layout);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        // Selecting position 0 makes the spinner report a selection to onItemSelected, which loads
        // texto from the adapter.
        spinner.setSelection(0);
    }

    public void accNext(View view) {
        if(((EditText) findViewById(R.id.txtProblema)).getText().toString().isEmpty()) {
            Toast.makeText(this, R.string.ha_de_rellenar, Toast.LENGTH_SHORT).show();
        } else {
            // The keyboard is hidden only when some view has focus, using the window token of the
            // clicked view.
            View curView = getCurrentFocus();
            if(curView!=null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            muestraProceso(getString(R.string.ejecutando_proceso), getString(R.string.ejecutando_proceso_espere));

            MainModel.sendProblem(this, texto, ((EditText) findViewById(R.id.txtProblema)).getText().toString(), new Callback<ResponseProblem>() {
                @Override
                public void onResponse(Call<ResponseProblem> call, Response<ResponseProblem> response) {
                    ocultaProceso();
                    // Success requires both an HTTP success and a body code equal to CODE_SUCCESS.
                    // Only then is a confirmation shown and the screen closed.
                    if (response.isSuccessful() && response.body().getCode().equals(Constantes.CODE_SUCCESS)) {
                        Toast.makeText(InformarProblemaActivity.this, R.string.problema_remitido, Toast.LENGTH_SHORT).show();

                        finish();
                    } else {
                        Toast.makeText(InformarProblemaActivity.this, R.string.problema_no_remitido, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseProblem> call, Throwable t) {
                    // A network or parsing failure closes the progress dialog and leaves the typed
                    // text in place for another attempt.
                    ocultaProceso();
                    Toast.makeText(InformarProblemaActivity.this, R.string.problema_no_remitido, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // The adapter item at pos is cast to String and becomes the problem type sent by accNext.
        texto = (String)((Spinner)parent).getAdapter().getItem(pos);
        opcionSel = pos;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
