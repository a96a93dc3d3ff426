package cam.es.rie.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cam.es.rie.R;
import cam.es.rie.dto.parameters.RegisterParameters;
import cam.es.rie.dto.response.register.ResponseRegister;
import cam.es.rie.servidor.LoginModel;
import cam.es.rie.util.Constantes;
import cam.es.rie.util.Preferencias;
import cam.es.rie.util.RieActivity;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Último paso del registro: envía el registro con la foto. Con "SHOW_MESSAGE" (sin código de
 * acceso) muestra antes el aviso de la solicitud del código y espera a que se acepte; si no, lo
 * envía al entrar.
 */
public class AvisoRegistro extends RieActivity implements Callback<ResponseRegister> {
    /**
     * Datos del registro
     */
    RegisterParameters dtoRegistro;

    /**
     * Uri (file:) de la foto del usuario
     */
    Uri fichero;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aviso_registro);
        setBackground(R.mipmap.bk_login_7, null);

        dtoRegistro = (RegisterParameters) getIntent().getSerializableExtra("REGISTRO");
        fichero = (Uri) getIntent().getExtras().get("FICHERO");
        boolean showMessage = getIntent().getBooleanExtra("SHOW_MESSAGE", false);

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Arvo/Arvo-Regular.ttf");
        TextView lblTitulo = findViewById(R.id.lblTitulo);
        lblTitulo.setTypeface(typeFace);
        lblTitulo.setTextSize(20);
        Button btnEnviar = findViewById(R.id.btnSiguiente);
        btnEnviar.setTypeface(typeFace);
        btnEnviar.setTextSize(20);

        findViewById(R.id.lblMensaje).setVisibility(showMessage ? View.VISIBLE : View.GONE);
        if (!showMessage) {
            accNext(null);
        }
    }

    /**
     * Envía el registro; también sirve para reintentarlo tras un error.
     */
    public void accNext(View view) {
        muestraProceso(getString(R.string.ejecutando_proceso), getString(R.string.ejecutando_proceso_espere));
        LoginModel.registro(dtoRegistro, new File(fichero.getPath()), this);
    }

    @Override
    public void onResponse(Call<ResponseRegister> call, Response<ResponseRegister> response) {
        if (response.body() == null) {
            onFailure(call, new HttpException(response));
            return;
        }
        this.ocultaProceso();
        if (Constantes.CODE_SUCCESS.equals(response.body().getCode())) {
            Preferencias.setLogin(response.body().getResponse().getBodyRegister(), this);
            Preferencias.setPassword(dtoRegistro.getPassword(), this);
            // Se limpia el stack para no volver a las pantallas del registro con Back.
            startActivity(new Intent("es.cam.rie.Inicio").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            this.finish();
        } else {
            // Cualquier otro código muestra el mensaje del servidor.
            showMessage(getString(R.string.Aviso), response.body().getResponse().getBodyRegister().getMessage());
        }
    }

    @Override
    public void onFailure(Call<ResponseRegister> call, Throwable t) {
        this.ocultaProceso();
        showMessage(getString(R.string.error), getString(R.string.error));
    }
}
