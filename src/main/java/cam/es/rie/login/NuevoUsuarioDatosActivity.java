/*
 * First registration step. It collects name, surname, country, city, email and password, checks
 * that all are filled and that the email has a valid format, then asks the server through
 * LoginModel.checkEmail whether the email can be used, with this activity as the Retrofit
 * callback. When the response code is CODE_SUCCESS, it copies the fields into dtoRegistro and
 * starts NuevoUsuarioIdioma with it under "REGISTRO". Otherwise it reports that the email already
 * exists. The fields are read again when the response arrives, so their values at that moment are
 * what get forwarded.
 */
package cam.es.rie.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cam.es.rie.R;
import cam.es.rie.dto.parameters.RegisterParameters;
import cam.es.rie.dto.response.checkEmail.ResponseCheckEmail;
import cam.es.rie.servidor.LoginModel;
import cam.es.rie.util.Constantes;
import cam.es.rie.util.Formateador;
import cam.es.rie.util.RieActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

 public class NuevoUsuarioDatosActivity extends RieActivity implements Callback<ResponseCheckEmail> {
    public EditText txtNombre;
    public EditText txtApellidos;
    public EditText txtPais;
    public EditText txtCiudad;
    public EditText txtEmail;
    public EditText txtPassword;
    /**
     * A new RegisterParameters is created per activity instance, and it starts the data that later
     * steps pass along under "REGISTRO".
     */
    RegisterParameters dtoRegistro = new RegisterParameters();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nuevo_usuario_datos);

        setBackground(R.mipmap.bk_login_2, null);

        txtNombre=findViewById(R.id.txtNombre);
        txtApellidos=findViewById(R.id.txtApellidos);
        txtPais=findViewById(R.id.txtPais);
        txtCiudad=findViewById(R.id.txtCiudad);
        txtEmail=findViewById(R.id.txtEmail);
        txtPassword=findViewById(R.id.txtPassword);

        TextView lblTitulo=findViewById(R.id.lblTitulo);
        Typeface typeFace= Typeface.createFromAsset(getAssets(),"fonts/Arvo/Arvo-Regular.ttf");
        lblTitulo.setTypeface(typeFace);
        lblTitulo.setTextSize(20);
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

        // Empty fields are reported first; the email format is only checked once all six fields
        // are filled. Whitespace-only text counts as filled.
        if (txtNombre.getText().toString().isEmpty() ||
            txtApellidos.getText().toString().isEmpty() ||
            txtPais.getText().toString().isEmpty() ||
            txtCiudad.getText().toString().isEmpty() ||
            txtEmail.getText().toString().isEmpty() ||
            txtPassword.getText().toString().isEmpty()){

            Toast.makeText(this, R.string.ha_de_rellenar, Toast.LENGTH_SHORT).show();
        } else  if (!Formateador.isEmailValido(txtEmail.getText().toString())) {
            Toast.makeText(this, R.string.email_no_valido, Toast.LENGTH_SHORT).show();
        }else{
            // The progress indicator is shown before the request and hidden in both onResponse and
            // onFailure.
            muestraProceso(getString(R.string.ejecutando_proceso),getString(R.string.consultado_email));
            LoginModel.checkEmail(txtEmail.getText().toString(), this);
        }
    }

    @Override
    public void onResponse(Call<ResponseCheckEmail> call, Response<ResponseCheckEmail> response) {
        ocultaProceso();
        // A null body, a null code or any other code is treated as "email already exists".
        if (response.body() !=null && response.body().getCode()!=null && response.body().getCode().equals(Constantes.CODE_SUCCESS)){
            dtoRegistro.setName(txtNombre.getText().toString());
            dtoRegistro.setSurname(txtApellidos.getText().toString());
            dtoRegistro.setCountry(txtPais.getText().toString());
            dtoRegistro.setCity(txtCiudad.getText().toString());
            dtoRegistro.setEmail(txtEmail.getText().toString());
            dtoRegistro.setPassword(txtPassword.getText().toString());
            Intent intent = new Intent(this, NuevoUsuarioIdioma.class);
            intent.putExtra("REGISTRO", dtoRegistro);
            startActivity(intent);
        }else{
            showMessage(getString(R.string.Aviso),getString(R.string.email_existente));
        }
    }

    @Override
    public void onFailure(Call<ResponseCheckEmail> call, Throwable t) {
        // A network failure is logged and the progress indicator hidden, with no message. The user
        // can press next again.
        Log.w(NuevoUsuarioDatosActivity.class.getName(),t);
        ocultaProceso();
    }
}
