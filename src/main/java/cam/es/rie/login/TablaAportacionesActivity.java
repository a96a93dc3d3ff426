/*
 * Registration step where the user ticks skills ("aportaciones") grouped by family and may type
 * extra ones. onCreate loads the family list from LoginModel.getSkills for the first registration
 * language and binds it, together with the list of ticked skills, to a RecyclerView adapter.
 * marcarAportacion toggles a tick, and anadirAportacion appends a typed skill to the "other
 * knowledge" family and ticks it. accNext requires at least one tick, copies the ticked skills
 * into the registration DTO and opens GrupoPrioritarioActivity. The Retrofit callbacks can replace
 * the list from a server response or send the user back to login on a non-success code.
 */
package cam.es.rie.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cam.es.rie.R;
import cam.es.rie.dto.parameters.RegisterParameters;
import cam.es.rie.dto.response.skill.BodySkillFamilia;
import cam.es.rie.dto.response.skill.ResponseSkill;
import cam.es.rie.dto.response.skill.Skill;
import cam.es.rie.login.es.cam.rie.login.adapter.TablaAportacionesBaseAdapter;
import cam.es.rie.main.adapter.SimpleDividerItemDecoration;
import cam.es.rie.servidor.LoginModel;
import cam.es.rie.util.Constantes;
import cam.es.rie.util.RieActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Ventana para mostrar el listado de aportaciones.
 */
public class TablaAportacionesActivity extends RieActivity implements Callback<ResponseSkill> {

    /**
     * Lista de las aportaciones a mostrar
     */
    List<BodySkillFamilia> aportaciones=new ArrayList<BodySkillFamilia>();

    /**
     * Lista de aportaciones que han sido seleccionadas por el usuario
     */
    ArrayList<Skill> aportacionesMarcadas=new ArrayList<Skill>();

    /**
     * Layout manager de la lista de aportaciones
     */
    LinearLayoutManager layoutManager=null;

    /**
     * Datos del registro
     */
    RegisterParameters dtoRegistro;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabla_aportaciones);
        setBackground(R.mipmap.bk_login_4, null);
        dtoRegistro = (RegisterParameters)getIntent().getSerializableExtra("REGISTRO");

        // Only the first entry of the registration's language array selects the catalogue, so the
        // array must hold at least one element.
        aportaciones = LoginModel.getSkills(this, dtoRegistro.getLanguage()[0]);
        RecyclerView lista = findViewById(R.id.listAportaciones);
        lista.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        lista.setClickable(true);
        lista.addItemDecoration(new SimpleDividerItemDecoration(this, true));

        //Creamos el adapter para colocar los datos en la lista
        TablaAportacionesBaseAdapter adapter = new TablaAportacionesBaseAdapter(this, (ArrayList<BodySkillFamilia>) aportaciones, aportacionesMarcadas);

        //Asignamos el adapter a la lista
        lista.setAdapter(adapter);

        TextView lblTitulo = findViewById(R.id.lblTitulo);
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Arvo/Arvo-Regular.ttf");
        lblTitulo.setTypeface(typeFace);
        lblTitulo.setTextSize(20);

        EditText anadir = findViewById(R.id.txtAnadir);
        // Pressing Done with text hides the keyboard, adds the text as a new ticked skill and
        // consumes the event by returning true. Done on an empty field only shows a hint, and any
        // other action returns false so the default handling continues.
        anadir.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if(((EditText)findViewById(R.id.txtAnadir)).getText()!=null && !((EditText)findViewById(R.id.txtAnadir)).getText().toString().isEmpty()) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        TablaAportacionesActivity.this.anadirAportacion();
                        return true;
                    }else{
                        Toast.makeText(TablaAportacionesActivity.this, TablaAportacionesActivity.this.getString(R.string.ha_de_rellenar), Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Añade las aportaciones introducidas por el usuario a la lista de "Otros conocimientos"
     */
    private void anadirAportacion(){
        // Starts with a fresh "other knowledge" family, which is used only if the scan below finds
        // no family with that code.
        BodySkillFamilia familia=new BodySkillFamilia();
        familia.setCode(Constantes.CODIGO_APORTACION_OTROS);
        familia.setDescripcion(getString(R.string.Otros_conocimientos) );
        int index=-1;
        //Comprobamos que si existe el campo "otros conocimientos"
        int codeMax=0;
        // One pass finds the existing "other" family (the last one if several share the code) and
        // the highest skill code across every family. The new skill therefore gets a code above
        // all listed ones: codes 3, 7 and 12 give 13, and an empty catalogue gives 1.
        for (int i=0; i<aportaciones.size(); i++) {
            BodySkillFamilia apo = aportaciones.get(i);
            if(apo.getCode().equals(Constantes.CODIGO_APORTACION_OTROS)){
                familia=apo;
                index=i;
            }
            for(Skill sk : apo.getSkills()){
                if(codeMax<sk.getCodSkill())
                    codeMax=sk.getCodSkill();
            }
        }
        //Nueva aportación
        Skill skill=new Skill();
        skill.setCodFamilia(Constantes.CODIGO_APORTACION_OTROS);
        skill.setCodSkill(codeMax+1);
        skill.setDesSkill(((EditText)findViewById(R.id.txtAnadir)).getText().toString());

        // An existing family is changed in place, so the set at its index only stores the same
        // object again; a new family is appended at the end of the list.
        familia.getSkills().add(skill);
        if(index>=0)
            aportaciones.set(index,familia);
        else
            aportaciones.add(familia);
        //Actualizamos la pantalla
        RecyclerView lista = findViewById(R.id.listAportaciones);
        ((TablaAportacionesBaseAdapter)lista.getAdapter()).aportaciones = (ArrayList<BodySkillFamilia>) aportaciones;
        ((TablaAportacionesBaseAdapter)lista.getAdapter()).marcadas.add(skill);
        ((TablaAportacionesBaseAdapter)lista.getAdapter()).notifyDataSetChanged();
        //Limpiamos el campo de la pantalla
        ((EditText)findViewById(R.id.txtAnadir)).setText("");
    }

    @Override
    public void accAnterior(View view) {
        ocultaTeclado();
        this.finish();
    }

    /**
     * Acción para guardar y seguir
     * @param view
     */
    public void accNext(View view) {
        ocultaTeclado();
        // Text typed but not yet confirmed with Done is added and ticked here, so it counts toward
        // the check below.
        if(((EditText)findViewById(R.id.txtAnadir)).getText()!=null && !((EditText)findViewById(R.id.txtAnadir)).getText().toString().isEmpty()) {
            this.anadirAportacion();
        }
        // anadirAportacion ticks through the adapter's marcadas list, so this check sees that tick
        // only while the adapter still holds the aportacionesMarcadas list it was given.
        if(aportacionesMarcadas.isEmpty())
            Toast.makeText(TablaAportacionesActivity.this, R.string.indique_algun_valor, Toast.LENGTH_SHORT).show();
        else {
            Intent intent = new Intent(this, GrupoPrioritarioActivity.class);
            ArrayList<cam.es.rie.dto.parameters.Skill> arSkills=new ArrayList<cam.es.rie.dto.parameters.Skill>();
            // Each response-side Skill is mapped to the parameter DTO of the same name, with the
            // integer code turned into its decimal string; for example, 13 becomes "13".
            for(Skill skill : aportacionesMarcadas){
                cam.es.rie.dto.parameters.Skill dto=new cam.es.rie.dto.parameters.Skill();
                dto.setCode(new Integer(skill.getCodSkill()).toString());
                dto.setDescripcion(skill.getDesSkill());
                arSkills.add(dto);
            }
            dtoRegistro.setSkills(arSkills);
            intent.putExtra("REGISTRO", dtoRegistro);
            // The catalogue passed on is fetched again from LoginModel.getSkills rather than taken
            // from this.aportaciones.
            intent.putExtra("APORTACIONES", (ArrayList<BodySkillFamilia>) LoginModel.getSkills(this, dtoRegistro.getLanguage()[0]));
            startActivity(intent);
        }
    }



    /**
     * Carga en la lista las aportaciones recibidas; si el código no es correcto vuelve al login
     * @param call
     * @param response
     */
    @Override
    public void onResponse(Call<ResponseSkill> call, Response<ResponseSkill> response) {
        this.ocultaProceso();
        // A missing body or code is treated as a failure. Codes are compared by shortValue, so
        // only their low 16 bits take part in the match.
        if (response.body() == null || response.body().getCode() == null) {
            onFailure(call, new HttpException(response));
        } else if (response.body().getCode().shortValue() == Constantes.CODE_SUCCESS.shortValue()) {
            // The server list replaces the local one, and a new adapter is bound to it and the
            // existing tick list, so earlier ticks survive while skills appended locally to the
            // old list are dropped with it.
            this.aportaciones = response.body().getResponse().getBody();
            RecyclerView lista = findViewById(R.id.listAportaciones);
            lista.setClickable(true);
            //Creamos el adapter para colocar los datos en la lista
            TablaAportacionesBaseAdapter adapter = new TablaAportacionesBaseAdapter(this, (ArrayList<BodySkillFamilia>) this.aportaciones, this.aportacionesMarcadas);
            //Asignamos el adapter a la lista
            lista.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(this);
            lista.setLayoutManager(layoutManager);
        }else {
            goToLogin();
        }
    }

    /**
     * Only hides the progress indicator; no message is shown to the user.
     */
    @Override
    public void onFailure(Call<ResponseSkill> call, Throwable t) {
        this.ocultaProceso();
    }


    /**
     * Marca o desmarca la aportación indicada.
     * @param id
     */
    public void marcarAportacion(int id){
        boolean existe=false;
        // Leaving the loop right after remove keeps the for-each iterator from throwing
        // ConcurrentModificationException; the toggle therefore clears at most one ticked entry
        // per code.
        for(Skill skill : aportacionesMarcadas){
            if(skill.getCodSkill()==id){
                aportacionesMarcadas.remove(skill);
                existe=true;
                break;
            }
        }
        if(!existe){
            // The inner break ends only the current family's search, so when a code appears in
            // several families, one matching skill from each of them is ticked.
            for(BodySkillFamilia skillFamilia : aportaciones){
                for(Skill skill : skillFamilia.getSkills()){
                    if(skill.getCodSkill()==id){
                        aportacionesMarcadas.add(skill);
                        break;
                    }
                }
            }
        }
        //Actualizamos la pantalla
        RecyclerView lista = findViewById(R.id.listAportaciones);
        ((TablaAportacionesBaseAdapter)lista.getAdapter()).aportaciones = (ArrayList<BodySkillFamilia>) aportaciones;
        ((TablaAportacionesBaseAdapter)lista.getAdapter()).marcadas = aportacionesMarcadas;
        ((TablaAportacionesBaseAdapter)lista.getAdapter()).notifyDataSetChanged();
    }

}
