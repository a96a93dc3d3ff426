/*
 * Step of the profile-edit flow where the user chooses contributions (skills) from a catalogue
 * grouped by family and can type in new ones. It receives the registration DTO under the
 * "REGISTRO" extra and loads the skill catalogue for the first configured language. It keeps two
 * parallel views of the selection: aportacionesMarcadas, the DTO-side Skill list that is sent
 * onward, and the adapter's marcadas list of catalogue objects that drives the checked state.
 * marcarAportacion and anadirAportacion both update these lists and then push them into the
 * adapter's public fields before calling notifyDataSetChanged. accNext writes the selection back
 * into the DTO and opens the expert-skills step, and a success result from that step is passed
 * back up the chain.
 */
package cam.es.rie.main.perfil;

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
import cam.es.rie.dto.parameters.Skill;
import cam.es.rie.dto.response.skill.BodySkillFamilia;
import cam.es.rie.login.es.cam.rie.login.adapter.TablaAportacionesBaseAdapter;
import cam.es.rie.main.MainActivity;
import cam.es.rie.main.adapter.SimpleDividerItemDecoration;
import cam.es.rie.servidor.LoginModel;
import cam.es.rie.util.Constantes;
import cam.es.rie.util.Preferencias;
import cam.es.rie.util.RieActivity;

import java.util.ArrayList;
import java.util.List;

public class ConfiguracionUsuariosAportacionesActivity extends RieActivity {

    /**
     * Registration DTO received from the previous step; its skills list is replaced by
     * aportacionesMarcadas before moving on.
     */
    RegisterParameters dtoRegistro;
    /**
     * Catalogue of skill families. Typed-in skills are appended to the family whose code is
     * CODIGO_APORTACION_OTROS, so this list also grows locally.
     */
    List<BodySkillFamilia> aportaciones = new ArrayList<>();
    /**
     * Current selection as DTO Skill objects with string codes; this is what ends up in
     * dtoRegistro.
     */
    private ArrayList<Skill> aportacionesMarcadas = new ArrayList<>();
    LinearLayoutManager layoutManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracion_usuarios_aportaciones);
        setBackground(R.mipmap.configuracion_datos_tres, null);

        // Throws a NullPointerException further down if the extra is missing, since the skills
        // loop dereferences it.
        dtoRegistro = (RegisterParameters)getIntent().getSerializableExtra("REGISTRO");

        // Index 0 of the language array selects which language the catalogue descriptions are
        // loaded in.
        aportaciones = LoginModel.getSkills(this, Preferencias.getLanguage(this)[0]);

        // Copied element by element so that later toggles change only this list and not the DTO's
        // own list until accNext.
        for(int i=0; i <dtoRegistro.getSkills().size(); i++){
            aportacionesMarcadas.add(dtoRegistro.getSkills().get(i));
        }

        RecyclerView lista = this.findViewById(R.id.listAportaciones);
        lista.setClickable(true);
        lista.addItemDecoration(new SimpleDividerItemDecoration(this));


        //Añado los que ya han sido seleccionados como marcados en el booleano del adaptador
        ArrayList<cam.es.rie.dto.response.skill.Skill> skmar = new ArrayList<cam.es.rie.dto.response.skill.Skill>();
        // Maps each already-saved skill code to its catalogue object so the adapter can show it
        // checked. The break leaves only the inner loop, so a code present in two families is
        // added once per family.
        for (Skill dtAux : dtoRegistro.getSkills()) {
            boolean encontrado = false;
            for (BodySkillFamilia familia : aportaciones) {
                for (cam.es.rie.dto.response.skill.Skill sk : familia.getSkills()) {
                    // The string code is parsed with new Integer and unboxed for the comparison; a
                    // non-numeric code throws NumberFormatException.
                    if(sk.getCodSkill()==new Integer(dtAux.getCode())){
                        skmar.add(sk);
                        encontrado = true;
                        break;
                    }
                }
            }
            // A saved skill missing from the catalogue is taken to be a user-typed one. It is
            // rebuilt under the "otros" family and inserted into that family so it appears in the
            // list; if no such family exists it is only marked.
            if(encontrado==false){
                cam.es.rie.dto.response.skill.Skill sk = new cam.es.rie.dto.response.skill.Skill();
                sk.setCodFamilia(Constantes.CODIGO_APORTACION_OTROS);
                sk.setCodSkill(new Integer(dtAux.getCode()));
                sk.setDesSkill(dtAux.getDescripcion());
                skmar.add(sk);
                for(int j=0; j<aportaciones.size(); j++){
                    if(aportaciones.get(j).getCode().equals(Constantes.CODIGO_APORTACION_OTROS)){
                        aportaciones.get(j).getSkills().add(sk);
                        break;
                    }
                }
            }
        }

        EditText ed=findViewById(R.id.txtAnadir);
        ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's Done action is handled; returning false for other actions
                // lets the system apply its default behaviour.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //añadir el texto del EditText como aportación
                    if (((EditText)findViewById(R.id.txtAnadir)).getText() == null || ((EditText)findViewById(R.id.txtAnadir)).getText().toString().isEmpty()){
                        Toast.makeText(ConfiguracionUsuariosAportacionesActivity.this, getString(R.string.ha_de_rellenar), Toast.LENGTH_SHORT).show();
                    } else {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        anadirAportacion();
                        handled = true;
                    }
                }
                return handled;
            }
        });

        TablaAportacionesBaseAdapter adapter = new TablaAportacionesBaseAdapter(this, (ArrayList<BodySkillFamilia>)aportaciones, skmar, true, false);
        lista.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(this);
        lista.setLayoutManager(layoutManager);


        TextView lblTitulo = findViewById(R.id.lblTitulo);
        Typeface typeFace=Typeface.createFromAsset(getAssets(),"fonts/Arvo/Arvo-Regular.ttf");
        lblTitulo.setTypeface(typeFace);
        lblTitulo.setTextSize(30);
    }

    /**
     * Toggles one skill by numeric code. If the code is already selected it is removed, so 5
     * selected becomes 5 unselected. Otherwise it is looked up in the catalogue and added, so 5
     * unselected becomes 5 selected. The checked list for the adapter is then rebuilt from scratch
     * from the selection.
     */
    public void marcarAportacion(int id){
        boolean existe = false;
        for (Skill skill : aportacionesMarcadas) {
            if(new Integer(skill.getCode()) == id){
                // Removing inside the for-each is followed at once by break, so the iterator is
                // never advanced after the list changes.
                aportacionesMarcadas.remove(skill);
                existe = true;
                break;
            }
        }

        if(existe == false){
            // The break exits only the skills loop, so a code listed in several families is added
            // once for each of them.
            for (BodySkillFamilia skillFamilia : aportaciones) {
                for (cam.es.rie.dto.response.skill.Skill skill : skillFamilia.getSkills()) {
                    if(skill.getCodSkill() == id){
                        Skill skillParam = new Skill();
                        skillParam.setDescripcion(skill.getDesSkill());
                        skillParam.setCode(new Integer(skill.getCodSkill()).toString());
                        aportacionesMarcadas.add(skillParam);
                        break;
                    }
                }
            }
        }

        //Añado los que ya han sido seleccionados como marcados en el booleano del adaptador
        ArrayList<cam.es.rie.dto.response.skill.Skill> skmar = new ArrayList<cam.es.rie.dto.response.skill.Skill>();
        // Rebuilds the adapter's checked list from the selection, matching each selected code
        // against the catalogue by numeric value.
        for (Skill dtAux : aportacionesMarcadas) {
            for (BodySkillFamilia familia : aportaciones) {
                for (cam.es.rie.dto.response.skill.Skill sk : familia.getSkills()) {
                    if(sk.getCodSkill()==new Integer(dtAux.getCode())){
                        skmar.add(sk);
                        break;
                    }
                }
            }
        }

        RecyclerView lista = this.findViewById(R.id.listAportaciones);
        ((TablaAportacionesBaseAdapter)lista.getAdapter()).aportaciones = (ArrayList<BodySkillFamilia>)aportaciones;
        ((TablaAportacionesBaseAdapter)lista.getAdapter()).marcadas = skmar;
        ((TablaAportacionesBaseAdapter)lista.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Text still sitting in the input box is added as a contribution first, so typing without
     * pressing Done still counts. At least one selection is required to continue.
     */
    public void accNext(View view){
        if (((EditText)findViewById(R.id.txtAnadir)).getText() != null && !((EditText)findViewById(R.id.txtAnadir)).getText().toString().isEmpty()) {
            anadirAportacion();
        }
        if(aportacionesMarcadas.isEmpty()){
            Toast.makeText(this, R.string.indique_algun_valor, Toast.LENGTH_SHORT).show();
        }else{
            Intent intent = new Intent (this, ConfiguracionUsuariosExpertActivity.class);
            dtoRegistro.setSkills(aportacionesMarcadas);
            intent.putExtra("REGISTRO", dtoRegistro);
            startActivityForResult(intent, MainActivity.MODIFICACION_PERFIL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Success from a later step is forwarded to the caller and this screen closes, unwinding
        // the whole edit chain one screen at a time.
        if(resultCode == MainActivity.MODIFICACION_PERFIL_EXITO){
            setResult(MainActivity.MODIFICACION_PERFIL_EXITO);
            finish();
        }
    }

    /**
     * Adds the typed text as a new selected skill in the "otros" family. The new code is the
     * highest code across all families plus one; for example, codes 3, 7 and 12 give 13, and an
     * empty catalogue gives 1.
     */
    private void anadirAportacion() {
        //Creo el objeto con la nueva skill
        BodySkillFamilia familia = new BodySkillFamilia();
        familia.setCode(Constantes.CODIGO_APORTACION_OTROS);
        familia.setDescripcion(getString(R.string.Otros_conocimientos));
        int index = -1;
        int codeMax = 0;
        for (int i=0; i<aportaciones.size(); i++) {
            BodySkillFamilia apo = aportaciones.get(i);
            // If several families carry the "otros" code, the last one found is the one that gets
            // the skill.
            if(apo.getCode().equals(Constantes.CODIGO_APORTACION_OTROS)){
                familia = apo;
                index = i;
            }

            for (cam.es.rie.dto.response.skill.Skill sk : apo.getSkills()) {
                if(codeMax < sk.getCodSkill()){
                    codeMax = sk.getCodSkill();
                }
            }
        }

        cam.es.rie.dto.response.skill.Skill skill = new cam.es.rie.dto.response.skill.Skill();
        skill.setCodFamilia(Constantes.CODIGO_APORTACION_OTROS);
        int codigo = codeMax + 1;
        skill.setCodSkill(codigo);
        skill.setDesSkill(((EditText)this.findViewById(R.id.txtAnadir)).getText().toString());
        familia.getSkills().add(skill);

        // Without an 'otros' family in the catalogue the new one is added at the end.
        if (index < 0) aportaciones.add(familia); else aportaciones.set(index,familia);
        RecyclerView lista = this.findViewById(R.id.listAportaciones);
        ((TablaAportacionesBaseAdapter)lista.getAdapter()).aportaciones = (ArrayList<BodySkillFamilia>)aportaciones;
        ((TablaAportacionesBaseAdapter)lista.getAdapter()).marcadas.add(skill);
        ((TablaAportacionesBaseAdapter)lista.getAdapter()).notifyDataSetChanged();

        ((EditText)findViewById(R.id.txtAnadir)).setText("");

        Skill skillParam = new Skill();
        skillParam.setDescripcion(skill.getDesSkill());
        skillParam.setCode(new Integer(skill.getCodSkill()).toString());
        aportacionesMarcadas.add(skillParam);
    }
}
