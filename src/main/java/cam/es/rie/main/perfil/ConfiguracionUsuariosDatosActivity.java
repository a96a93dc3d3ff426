/*
 * First step of the profile-edit flow. It fills a form from the stored login and converts the
 * login's skill families, expert skills and actions into a RegisterParameters DTO. accNext
 * validates the email and the password fields. A changed email is checked against the server
 * before moving on. nextVentana copies the form into the DTO and opens the spoken-languages step.
 * Each later step returns MODIFICACION_PERFIL_EXITO on success, and that result is passed back
 * through onActivityResult so the whole chain closes.
 */
package cam.es.rie.main.perfil;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cam.es.rie.R;
import cam.es.rie.dto.parameters.AccionRegistro;
import cam.es.rie.dto.parameters.RegisterParameters;
import cam.es.rie.dto.parameters.Skill;
import cam.es.rie.dto.response.checkEmail.ResponseCheckEmail;
import cam.es.rie.dto.response.login.Action;
import cam.es.rie.dto.response.login.BodyLogin;
import cam.es.rie.dto.response.skill.BodySkillFamilia;
import cam.es.rie.main.MainActivity;
import cam.es.rie.servidor.LoginModel;
import cam.es.rie.util.Constantes;
import cam.es.rie.util.Formateador;
import cam.es.rie.util.Preferencias;
import cam.es.rie.util.RieActivity;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class ConfiguracionUsuariosDatosActivity extends RieActivity {

    /**
     * Built here and carried forward through every later step under the "REGISTRO" extra.
     */
    RegisterParameters dtoRegistro = new RegisterParameters();
    public EditText txtNombre;
    public EditText txtApellidos;
    public EditText txtPais;
    public EditText txtCiudad;
    public EditText txtEmail;
    public EditText txtPassword;
    public EditText txtPasswordNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracion_usuarios_datos);
        setBackground(R.mipmap.configuracion_datos_uno,null);

        txtNombre = this.findViewById(R.id.txtNombre);
        txtApellidos = this.findViewById(R.id.txtApellidos);
        txtPais = this.findViewById(R.id.txtPais);
        txtCiudad = this.findViewById(R.id.txtCiudad);
        txtEmail = this.findViewById(R.id.txtEmail);
        txtPassword = this.findViewById(R.id.txtPassword);
        txtPasswordNew = this.findViewById(R.id.txtPasswordNew);

        TextView lblTitulo = findViewById(R.id.lblTitulo);
        Typeface typeFace=Typeface.createFromAsset(getAssets(),"fonts/Arvo/Arvo-Regular.ttf");
        lblTitulo.setTypeface(typeFace);
        lblTitulo.setTextSize(30);


        // Form fields start from the stored login, and the later email comparison is made against
        // this same stored value.
        BodyLogin login = Preferencias.getLogin(this);
        txtNombre.setText(login.getName());
        txtApellidos.setText(login.getSurname());
        txtPais.setText(login.getCountry());
        txtCiudad.setText(login.getCity());
        txtEmail.setText(login.getEmail());
        dtoRegistro.setLanguage(login.getLanguage());

        ArrayList<Skill> skills = new ArrayList<Skill>();
        // Flattens families into DTO skills. A family with sub-skills contributes each sub-skill
        // by its numeric code. A family with a null or empty skill list contributes itself, using
        // the family code and description.
        for (BodySkillFamilia sk : login.getSkills()) {
            if(sk.getSkills()!=null && !sk.getSkills().isEmpty()){
                for (cam.es.rie.dto.response.skill.Skill sk2 : sk.getSkills()) {
                    Skill sk3 = new Skill();
                    sk3.setCode(new Integer(sk2.getCodSkill()).toString());
                    sk3.setDescripcion(sk2.getDesSkill());
                    skills.add(sk3);
                }
            } else {
                Skill sk3 = new Skill();
                sk3.setCode(sk.getCode());
                sk3.setDescripcion(sk.getDescripcion());
                skills.add(sk3);
            }
        }
        dtoRegistro.setSkills(skills);


        ArrayList<Skill> skillsExp = new ArrayList<Skill>();
        for (BodySkillFamilia sk : login.getExpertSkills()) {
            // Same flattening as above, but null entries are skipped and an empty family is only
            // kept when it has a code.
            if(sk!=null && sk.getSkills()!=null && !sk.getSkills().isEmpty()){
                for (cam.es.rie.dto.response.skill.Skill sk2 : sk.getSkills()) {
                    Skill sk3 = new Skill();
                    sk3.setCode(new Integer(sk2.getCodSkill()).toString());
                    sk3.setDescripcion(sk2.getDesSkill());
                    skillsExp.add(sk3);
                }
            } else if( sk!=null && sk.getCode()!=null) {
                Skill sk3 = new Skill();
                sk3.setCode(sk.getCode());
                sk3.setDescripcion(sk.getDescripcion());
                skillsExp.add(sk3);
            }
        }
        dtoRegistro.setExpertSkills(skillsExp);

        ArrayList<AccionRegistro> actions = new ArrayList<AccionRegistro>();
        for (Action ac : login.getActions()) {
            AccionRegistro dt = new AccionRegistro();
            dt.setId(ac.getId());
            dt.setText(ac.getText());
            actions.add(dt);
        }
        dtoRegistro.setActions(actions);
    }


    /**
     * Checks run in order, and the first match wins. An invalid email shows a toast. A changed
     * email with consistent password fields goes to the server check. A new password needs the
     * stored old password and a matching repeat. Otherwise the new and repeat fields must still
     * match: with the new field empty, a non-empty repeat shows a toast. For example, unchanged
     * email and both new fields empty go straight to nextVentana.
     */
    public void accNext(View view){
        if(txtEmail!=null){
            //COMPRUEBO QUE EL EMAIL SEA CORRECTO
            if(!Formateador.isEmailValido(txtEmail.getText().toString())){
                Toast.makeText(this, R.string.email_no_valido, Toast.LENGTH_SHORT).show();
            }
            // Con el email cambiado se consulta al servidor solo si las contraseñas pasan las
            // comprobaciones de abajo; si no, son ellas las que avisan
            else if (!Preferencias.getLogin(this).getEmail().equals(txtEmail.getText().toString())
                    && txtPasswordNew.getText().toString().equals(((EditText)findViewById(R.id.txtPasswordNewAgain)).getText().toString())
                    && (txtPasswordNew.getText().toString().isEmpty() || (!txtPassword.getText().toString().isEmpty() && txtPassword.getText().toString().equals(Preferencias.getPassword(this))))){
                muestraProceso(getString(R.string.ejecutando_proceso), getString(R.string.consultado_email));
                LoginModel.checkEmail(txtEmail.getText().toString(), new Callback<ResponseCheckEmail>() {
                    @Override
                    public void onResponse(Call<ResponseCheckEmail> call, Response<ResponseCheckEmail> response) {
                        // Sin cuerpo (estado HTTP de error) es un fallo
                        if(response.body() == null){
                            onFailure(call, new HttpException(response));
                            return;
                        }
                        ocultaProceso();
                        // CODE_SUCCESS means the new email is free to use. Any other code means it
                        // is already registered, and the user stays on this screen.
                        if(response.body().getCode().equals(Constantes.CODE_SUCCESS)){
                            nextVentana();
                        }else{
                            showMessage(getString(R.string.Aviso), getString(R.string.email_existente));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseCheckEmail> call, Throwable t) {
                        ocultaProceso();
                        showMessage(getString(R.string.error), getString(R.string.error));
                    }
                });
            }

            //COMPRUEBO QUE SI HA CAMBIADO EL PASSWORD, ESTE BIEN EL ANTIGUO Y SEAN IGUALES LOS NUEVOS
            else if (!((EditText)findViewById(R.id.txtPasswordNew)).getText().toString().isEmpty()){
                if (((EditText)findViewById(R.id.txtPassword)).getText().toString().isEmpty() || !((EditText)findViewById(R.id.txtPassword)).getText().toString().equals(Preferencias.getPassword(this))){
                    Toast.makeText(this, R.string.password_old_incorrecto, Toast.LENGTH_SHORT).show();
                }else if (!((EditText)findViewById(R.id.txtPasswordNew)).getText().toString().equals(((EditText)findViewById(R.id.txtPasswordNewAgain)).getText().toString())){
                    Toast.makeText(this, R.string.password_new_no_coinciden, Toast.LENGTH_SHORT).show();
                }else{
                    nextVentana();
                }

            }else if (!((EditText)findViewById(R.id.txtPasswordNew)).getText().toString().equals(((EditText)findViewById(R.id.txtPasswordNewAgain)).getText().toString())){
                Toast.makeText(this, R.string.password_new_no_coinciden, Toast.LENGTH_SHORT).show();
            }else{
                nextVentana();
            }

        }
    }

    /**
     * The old password is always copied, even when empty. The new password is an empty string when
     * unchanged, so later steps receive both fields in every case.
     */
    private void nextVentana(){
        // Creamos el intent, y le pasamos el contexto de la Main y la clase Destino.
        dtoRegistro.setName(txtNombre.getText().toString());
        dtoRegistro.setSurname(txtApellidos.getText().toString());
        dtoRegistro.setCountry(txtPais.getText().toString());
        dtoRegistro.setCity(txtCiudad.getText().toString());
        dtoRegistro.setEmail(txtEmail.getText().toString());

        dtoRegistro.setOldPassword(txtPassword.getText().toString());
        if(txtPasswordNew.getText() != null){
            dtoRegistro.setNewPassword(txtPasswordNew.getText().toString());
        }

        Intent intent = new Intent(this, ConfiguracionIdiomaHablas.class);
        intent.putExtra("REGISTRO", dtoRegistro);
        startActivityForResult(intent, MainActivity.MODIFICACION_PERFIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards success from the later steps and closes this screen, completing the unwinding
        // back to the settings menu.
        if(resultCode == MainActivity.MODIFICACION_PERFIL_EXITO){
            setResult(MainActivity.MODIFICACION_PERFIL_EXITO);
            finish();
        }
    }

}
