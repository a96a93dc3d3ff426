package cam.es.rie.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cam.es.rie.R;
import cam.es.rie.dto.response.login.ResponseLogin;
import cam.es.rie.servidor.LoginModel;
import cam.es.rie.util.Constantes;
import cam.es.rie.util.Formateador;
import cam.es.rie.util.Preferencias;
import cam.es.rie.util.RieActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Pantalla de inicio: acceso con email y contraseña, y enlaces al registro y a la recuperación
 * de la contraseña.
 */
public class LoginActivity extends RieActivity implements Callback<ResponseLogin> {

    EditText txtEmail;
    EditText txtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Con el login y la contraseña ya guardados (p. ej. al relanzar tras cambiar el idioma)
        // se pasa directamente a la pantalla principal.
        if (Preferencias.getLogin(this) != null && !Preferencias.getPassword(this).isEmpty()) {
            abrirInicio();
            return;
        }

        setContentView(R.layout.activity_login);
        setBackground(R.mipmap.bk_login, null);

        txtEmail = findViewById(R.id.txtEmail);
        txtPassword = findViewById(R.id.txtPassword);

        //Cambiamos la fuente
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Arvo/Arvo-Bold.ttf");
        Button btnEntrar = findViewById(R.id.btnSiguiente);
        btnEntrar.setTypeface(typeFace);
        btnEntrar.setTextSize(20);

        TextView lblTitulo = findViewById(R.id.lblTitulo);
        lblTitulo.setTypeface(typeFace);
        lblTitulo.setTextSize(20);
    }

    /**
     * Valida el email y la contraseña y solicita el acceso. Sino mensaje de error.
     */
    public void accNext(View view) {
        ocultaTeclado();
        String email = txtEmail.getText().toString();
        if (email.isEmpty() || txtPassword.getText().toString().isEmpty()) {
            Toast.makeText(this, R.string.ha_de_rellenar, Toast.LENGTH_SHORT).show();
        } else if (!Formateador.isEmailValido(email)) {
            Toast.makeText(this, R.string.email_no_valido, Toast.LENGTH_SHORT).show();
        } else {
            muestraProceso(getString(R.string.ejecutando_proceso), getString(R.string.ejecutando_proceso_espere));
            LoginModel.login(email, txtPassword.getText().toString(), Preferencias.getDeviceToken(this), this);
        }
    }

    /**
     * Acción para ir al registro de un usuario nuevo.
     */
    public void accRegistro(View view) {
        startActivity(new Intent(this, NuevoUsuarioDatosActivity.class));
    }

    /**
     * Acción para recuperar la contraseña.
     */
    public void accRecuperar(View view) {
        startActivity(new Intent(this, RecuperarContraseniaActivity.class));
    }

    /**
     * Abre la pantalla principal, limpiando el stack para no volver al login con Back.
     */
    private void abrirInicio() {
        startActivity(new Intent("es.cam.rie.Inicio").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    @Override
    public void onResponse(Call<ResponseLogin> call, Response<ResponseLogin> response) {
        if (response.body() == null) {
            onFailure(call, new HttpException(response));
            return;
        }
        ocultaProceso();
        if (Constantes.CODE_SUCCESS.equals(response.body().getCode())) {
            Preferencias.setLogin(response.body().getResponseLogin().getBodyLogin(), this);
            Preferencias.setPassword(txtPassword.getText().toString(), this);
            abrirInicio();
        } else {
            // Cualquier otro código muestra el mensaje que envía el servidor.
            showMessage(getString(R.string.Aviso), response.body().getResponseLogin().getBodyLogin().getMessage());
        }
    }

    @Override
    public void onFailure(Call<ResponseLogin> call, Throwable t) {
        ocultaProceso();
        showMessage(getString(R.string.error), getString(R.string.error));
    }
}
