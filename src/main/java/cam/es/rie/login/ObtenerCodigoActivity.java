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
import cam.es.rie.util.Constantes;
import cam.es.rie.util.Preferencias;
import cam.es.rie.util.RieActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class ObtenerCodigoActivity extends RieActivity implements Callback<ResponseRegister>{
    /**
     * Datos del registro
     */
    RegisterParameters dtoRegistro;

    /**
     * Fichero recibido junto con los datos del registro
     */
    Uri fichero;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obtener_codigo);

        setBackground(R.mipmap.bk_login_7, null);
        // Both extras are passed on unchanged to AvisoRegistro by either button. getExtras() must
        // be non-null here, and a missing "FICHERO" simply travels on as null.
        dtoRegistro = (RegisterParameters)getIntent().getSerializableExtra("REGISTRO");
        fichero = (Uri)getIntent().getExtras().get("FICHERO");

        //changes the font
        Button btnRecuperar = findViewById(R.id.btnRecuperarCodigo);
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Arvo/Arvo-Regular.ttf");
        btnRecuperar.setTypeface(typeFace);
        btnRecuperar.setTextSize(20);

        Button btnConseguir = findViewById(R.id.btnConseguirCodigo);
        btnConseguir.setTypeface(typeFace);
        btnConseguir.setTextSize(20);

        TextView lblTitulo = findViewById(R.id.lblTitulo);
        lblTitulo.setTypeface(typeFace);
        lblTitulo.setTextSize(20);
    }

    /**
     * Obtiene un código de la aplicación
     * Navega a la activity de Aviso Registro con el DTO te registro con incluye code new.
     * @param button
     */
    public void conseguirCodigo(View button) {
        // Both buttons write into the same dtoRegistro, so the code is set before it goes into the
        // intent. The last button tapped decides between "new" and "recover".
        dtoRegistro.setCode("new");
        Intent intent = new Intent(this,AvisoRegistro.class);
        intent.putExtra("SHOW_MESSAGE",true);
        intent.putExtra("REGISTRO", dtoRegistro);
        intent.putExtra("FICHERO",fichero);
        startActivity(intent);
    }

    /**
     * Recupera un código inactivo
     * Navega a la activity de Aviso Registro con el DTO te registro con incluye code recover.
     * @param button
     */
    public void recuperarCodigo(View button) {
        dtoRegistro.setCode("recover");
        Intent intent = new Intent(this,AvisoRegistro.class);
        intent.putExtra("REGISTRO",dtoRegistro);
        intent.putExtra("FICHERO",fichero);
        intent.putExtra("SHOW_MESSAGE",true);
        startActivity(intent);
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
            // On success the login and password are stored first. The task is then cleared so Back
            // cannot return to the registration screens.
            startActivity(new Intent("es.cam.rie.Inicio").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            this.finish();
        } else {
            // Any code other than CODE_SUCCESS shows the message the server sent in the register
            // body.
            showMessage(getString(R.string.Aviso),response.body().getResponse().getBodyRegister().getMessage());
        }
    }

    @Override
    public void onFailure(Call<ResponseRegister> call, Throwable t) {
        // A network failure or an HTTP error hides the progress indicator and tells the user.
        this.ocultaProceso();
        showMessage(getString(R.string.error), getString(R.string.error));
    }
}
