/*
 * Screen where a user asks for a password-recovery email. accNext checks the typed address
 * locally, shows a blocking progress dialog and hands the address to LoginModel.rememberPassword
 * together with this activity, which implements the Retrofit callback for the result. onResponse
 * closes the dialog and then shows either a confirmation whose Accept button finishes the screen
 * or a notice that the email is not valid. Empty bodies and transport errors both end in
 * onFailure, which closes the dialog and shows a generic error.
 */
package cam.es.rie.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cam.es.rie.R;
import cam.es.rie.dto.response.rememberPassword.ResponseRememberPassword;
import cam.es.rie.servidor.LoginModel;
import cam.es.rie.util.Constantes;
import cam.es.rie.util.Formateador;
import cam.es.rie.util.RieActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Recuperar la Contrasenia
 */
public class RecuperarContraseniaActivity extends RieActivity implements Callback<ResponseRememberPassword>{

    /**
     * Indeterminate dialog created in accNext only once the email passes validation; it stays null
     * until then, which is why both callbacks check it before dismissing.
     */
    ProgressDialog progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recuperar_contrasenia);
        setBackground(R.mipmap.bk_login, null);

        //Cambiamos la fuente
        Button btnEnviar = findViewById(R.id.btnSiguiente);
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Arvo/Arvo-Bold.ttf");
        btnEnviar.setTypeface(typeFace);
        btnEnviar.setTextSize(20);

        TextView lblTitulo = findViewById(R.id.lblTitulo);
        lblTitulo.setTypeface(typeFace);
        lblTitulo.setTextSize(17);
    }

    /**
     * Acción para ir al anterior
     */
    @Override
    public void accAnterior(View view){
        ocultaTeclado();
        this.finish();
    }


    /**
     * Valida el email y solicita el envío del correo de recuperación.
     * Sino mensaje de error.
     * @param view
     */
    public void accNext(View view) {
        ocultaTeclado();
        //Validación del email
        String email = ((EditText)findViewById(R.id.txtEmail)).getText().toString();
        // Empty input is rejected first so the format check only ever sees non-empty text; neither
        // rejection contacts the server.
        if (email.isEmpty()){
            Toast.makeText(this, R.string.ha_de_rellenar, Toast.LENGTH_SHORT).show();
        }else if (!Formateador.isEmailValido(email)){
            Toast.makeText(this, R.string.email_no_valido, Toast.LENGTH_SHORT).show();
        }else{
            progress = ProgressDialog.show(this, getResources().getString(R.string.ejecutando_proceso), getResources().getString(R.string.ejecutando_proceso_espere), true);
            LoginModel.rememberPassword(email, this);

        }

    }

    @Override
    public void onResponse(Call<ResponseRememberPassword> call, Response<ResponseRememberPassword> response) {
        // A response without a parsed body, as Retrofit gives for a non-2xx status, is rerouted to
        // onFailure wrapped in an HttpException, so the user sees the generic error instead of
        // reaching the body dereferences below.
        if (response.body() == null) {
            onFailure(call, new HttpException(response));
            return;
        }
        if(progress != null && progress.isShowing())
            progress.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Success is judged by the code inside the body, not by the HTTP status; only on success
        // does the dialog's Accept button close the screen, while any other code leaves the user
        // on the form to try again.
        if(response.body().getCode().equals(Constantes.CODE_SUCCESS)) {
            builder.setMessage(R.string.email_correctamente)
                    .setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            RecuperarContraseniaActivity.this.finish();
                        }
                    });
            builder.create().show();
        }else{
            showMessage(getString(R.string.Aviso), getString(R.string.email_no_valido));

        }
    }

    @Override
    public void onFailure(Call<ResponseRememberPassword> call, Throwable t) {
        // Failure closes both the base-class indicator and this dialog and tells the user.
        this.ocultaProceso();
        if(progress != null && progress.isShowing())
            progress.dismiss();
        showMessage(getString(R.string.error), getString(R.string.error));
    }
}
