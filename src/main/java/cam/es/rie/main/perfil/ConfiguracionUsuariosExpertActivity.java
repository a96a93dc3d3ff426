/*
 * Lets an expert user pick one contribution topic from a skill catalog, or type a new one, and
 * forwards that choice to the next registration screen. The catalog is loaded for the first
 * language of the registration data received under "REGISTRO". Its skills are listed by family in
 * a RecyclerView through TablaAportacionesBaseAdapter. Three lists share the selection state:
 * aportaciones is the catalog, the adapter's marcadas holds the marked catalog skills, and
 * aportacionesMarcadas holds request-side Skill objects. accNext stores aportacionesMarcadas into
 * the registration data and opens ConfiguracionFotoActivity. A success result coming back from
 * that chain closes this screen with the same result.
 */
package cam.es.rie.main.perfil;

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
import cam.es.rie.dto.parameters.Skill;
import cam.es.rie.dto.response.skill.BodySkillFamilia;
import cam.es.rie.login.es.cam.rie.login.adapter.TablaAportacionesBaseAdapter;
import cam.es.rie.main.MainActivity;
import cam.es.rie.main.adapter.SimpleDividerItemDecoration;
import cam.es.rie.servidor.LoginModel;
import cam.es.rie.util.Constantes;
import cam.es.rie.util.RieActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Pantalla para mostrar la configuración de los datos específicos del usuario experto en los distintos
 * temas.
 *
 */
public class ConfiguracionUsuariosExpertActivity extends RieActivity {
    /**
     * Registration data read from the intent in onCreate. Its expert skills seed the selection,
     * and accNext overwrites them with aportacionesMarcadas before passing the object on.
     */
    RegisterParameters dtoRegistro;
    /**
     * Catalog of skill families. The same list object is given to the adapter, so skills added
     * here appear after notifyDataSetChanged.
     */
    List<BodySkillFamilia> aportaciones = new ArrayList();
    /**
     * Request-side skills, whose code is a String, that accNext writes into dtoRegistro. It runs
     * parallel to the adapter's marcadas, which holds catalog-side skills with int codes.
     */
    ArrayList<Skill> aportacionesMarcadas = new ArrayList<Skill>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracion_usuarios_expert);
        setBackground(R.mipmap.configuracion_datos_tres, null);

        aportacionesMarcadas.clear();

        // The caller must supply a RegisterParameters under "REGISTRO". If the extra is missing,
        // the next line's dereference throws.
        dtoRegistro = (RegisterParameters) this.getIntent().getSerializableExtra("REGISTRO");
        // Element 0 of the language array is used, so the array must not be empty.
        aportaciones = LoginModel.getSkills(this,dtoRegistro.getLanguage()[0]);

        // The references are copied into a separate list, so later clear() calls here leave
        // dtoRegistro's own list untouched.
        for(int i=0;i<dtoRegistro.getExpertSkills().size();i++) {
            aportacionesMarcadas.add(dtoRegistro.getExpertSkills().get(i));
        }

        RecyclerView lista = findViewById(R.id.listAportaciones);
        lista.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        lista.setClickable(true);
        lista.addItemDecoration(new SimpleDividerItemDecoration(this));

        // Catalog-side skills matching the current expert skills, given to the adapter as its
        // initial marks.
        ArrayList<cam.es.rie.dto.response.skill.Skill> skmar = new ArrayList<>();
        //COMPROBAR QUE ESTEN TODOS
        for (Skill dtAux:dtoRegistro.getExpertSkills()) {
            boolean encontrado=false;
            for (BodySkillFamilia familia:aportaciones) {
                for(cam.es.rie.dto.response.skill.Skill sk:familia.getSkills()) {
                    if(sk.getCodSkill() == (new Integer(dtAux.getCode())).intValue()) {
                        skmar.add(sk);
                        encontrado = true;
                        // The break leaves only the skill loop, so the remaining families are
                        // still searched for the same code.
                        break;
                    }
                }
            }

            // A code absent from the catalog is rebuilt as an 'otros' skill that keeps its code
            // and description. This way an entry the user typed earlier stays visible and marked.
            if(!encontrado) {
                //añado al listado en el caso de que no exista
                cam.es.rie.dto.response.skill.Skill sk = new cam.es.rie.dto.response.skill.Skill();
                sk.setCodFamilia(Constantes.CODIGO_APORTACION_OTROS);
                sk.setCodSkill(new Integer(dtAux.getCode()));
                sk.setDesSkill(dtAux.getDescripcion());
                skmar.add(sk);

                // The skill goes into the first family whose code is CODIGO_APORTACION_OTROS. If
                // no such family exists, it is marked in skmar but not listed in the catalog.
                for(int j=0;j<aportaciones.size();j++) {
                    if(aportaciones.get(j).getCode().equals(Constantes.CODIGO_APORTACION_OTROS)) {
                        aportaciones.get(j).getSkills().add(sk);
                        break;
                    }
                }
            }
        }


        ((EditText) findViewById(R.id.txtAnadir)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An empty field shows a toast and returns false, leaving the Done action
                // unconsumed. Non-empty text hides the keyboard and adds the entry.
                boolean resultado = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if(((EditText) findViewById(R.id.txtAnadir)).getText()==null || ((EditText) findViewById(R.id.txtAnadir)).getText().toString().isEmpty()) {
                        Toast.makeText(ConfiguracionUsuariosExpertActivity.this, getString(R.string.ha_de_rellenar), Toast.LENGTH_SHORT).show();

                    } else {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        anadirAportacion();
                        resultado=true;
                    }
                }
                return resultado;
            }
        });


        TablaAportacionesBaseAdapter adapter = new TablaAportacionesBaseAdapter(this, (ArrayList<BodySkillFamilia>) aportaciones,skmar,false,true);
        lista.setAdapter(adapter);

        TextView lblTitulo = findViewById(R.id.lblTitulo);
        //Cambio del tipo de fuente del título
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Arvo/Arvo-Regular.ttf");
        lblTitulo.setTypeface(typeFace);
        lblTitulo.setTextSize(30);

    }

    /**
     * Rebuilds the selection around the skill whose codSkill equals id. Because the list is
     * cleared first, it ends up with at most that one skill. The adapter is then given the
     * matching catalog objects and redrawn.
     */
    public void marcarAportacion(int id) {
        //SOLO CONTROLO LA  ULTIMA APORTACION ELEGIDA
        aportacionesMarcadas.clear();

        //vamos a obtener la skill de la lista de marcadas
        boolean existe=false;
        for(Skill skill:aportacionesMarcadas) {
            if(new Integer(skill.getCode()).intValue()==id) {
                aportacionesMarcadas.remove(skill);
                existe=true;
                break;
            }
        }
        //vamos a buscar el id pero si no existe

        if(!existe) {
            // The break ends only the inner loop, so the other families are still scanned for id.
            for(BodySkillFamilia skillFamilia : aportaciones) {
                for(cam.es.rie.dto.response.skill.Skill skill:skillFamilia.getSkills()) {
                    //salgo del bucle una vez encontrado
                    if(skill.getCodSkill()==id) {
                        Skill skillParam = new Skill();
                        skillParam.setDescripcion(skill.getDesSkill());
                        skillParam.setCode(new Integer(skill.getCodSkill()).toString());

                        aportacionesMarcadas.add(skillParam);
                        break;
                    }
                }

            }
        }


        // Maps the request-side codes back to catalog objects, because the adapter's marcadas
        // holds catalog-side skills.
        ArrayList<cam.es.rie.dto.response.skill.Skill> skmar = new ArrayList<>();
        //COMPROBAR QUE ESTEN TODOS
        for (Skill dtAux:aportacionesMarcadas) {
            for (BodySkillFamilia familia:aportaciones) {
                for(cam.es.rie.dto.response.skill.Skill sk:familia.getSkills()) {
                    if(sk.getCodSkill() == (new Integer(dtAux.getCode()).intValue())) {
                        skmar.add(sk);
                        break;
                    }
                }
            }
        }

        // The adapter fields are replaced directly and the list is notified, so the redraw uses
        // the new marks.
        RecyclerView lista = findViewById(R.id.listAportaciones);
        ((TablaAportacionesBaseAdapter)lista.getAdapter()).aportaciones =(ArrayList<BodySkillFamilia>) aportaciones;

        ((TablaAportacionesBaseAdapter)lista.getAdapter()).marcadas = skmar;

        ((TablaAportacionesBaseAdapter)lista.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Adds the typed text as an 'otros' skill whose code is one above the highest codSkill in any
     * family. For example, a maximum of 57 gives 58, and an empty catalog gives 1. The new skill
     * then becomes the only mark in both selection lists, and the field is cleared.
     */
    private void anadirAportacion() {
        // This new family is used only when no family in the catalog has the 'otros' code.
        BodySkillFamilia familia = new BodySkillFamilia();
        familia.setCode(Constantes.CODIGO_APORTACION_OTROS);
        familia.setDescripcion(getString(R.string.Otros_conocimientos));
        int index=-1;
        int codeMax=0;
        // With no break, the last 'otros' family wins, and the maximum is taken over every family.
        for(int i=0;i<aportaciones.size();i++) {
            BodySkillFamilia apo = aportaciones.get(i);
            if(apo.getCode().equals(Constantes.CODIGO_APORTACION_OTROS)) {
                familia = apo;
                index = i;

            }

            //solo buscamos el máximo para la posterior inserción de la aportación
            for(cam.es.rie.dto.response.skill.Skill sk:apo.getSkills()) {
                if(codeMax<sk.getCodSkill()) {
                    codeMax = sk.getCodSkill();
                }
            }
        }

        //creo un nuevo elemento a añadir sobre otros conocimientons
        cam.es.rie.dto.response.skill.Skill skill = new cam.es.rie.dto.response.skill.Skill();
        skill.setCodFamilia(Constantes.CODIGO_APORTACION_OTROS);
        int codigo = codeMax + 1;
        skill.setCodSkill(codigo);
        skill.setDesSkill(((EditText) findViewById(R.id.txtAnadir)).getText().toString());

        // When an 'otros' family was found, familia is that same list element, so set(index, …)
        // stores the object it already holds.
        familia.getSkills().add(skill);
        // Sin familia 'otros' en el catálogo, la nueva se añade al final.
        if(index<0) aportaciones.add(familia); else aportaciones.set(index,familia);


        //cambio el listado y la marcación
        RecyclerView lista = findViewById(R.id.listAportaciones);
        ((TablaAportacionesBaseAdapter)lista.getAdapter()).aportaciones =(ArrayList<BodySkillFamilia>) aportaciones;

        ((TablaAportacionesBaseAdapter)lista.getAdapter()).marcadas.clear();
        ((TablaAportacionesBaseAdapter)lista.getAdapter()).marcadas.add(skill);

        ((TablaAportacionesBaseAdapter)lista.getAdapter()).notifyDataSetChanged();

        //dejo la marcación únicamente sobre el insertado y limpio el txt
        ((EditText) findViewById(R.id.txtAnadir)).setText("");

        // Mirrors the new catalog skill as a request-side Skill, with the int code turned into a
        // String.
        Skill skillParam = new Skill();
        skillParam.setDescripcion(skill.getDesSkill());
        skillParam.setCode(new Integer(skill.getCodSkill()).toString());

        aportacionesMarcadas.clear();
        aportacionesMarcadas.add(skillParam);

    }

    /**
     * Método para llamar a la siguiente actividad.
     *
     * @param view identificador de la vista para recuperar el contexto de la vista.
     */
    public void accNext(View view) {
        // Text typed but not yet confirmed is added first and becomes the selection before the
        // empty check below.
        if(((EditText) findViewById(R.id.txtAnadir)).getText()==null || ((EditText) findViewById(R.id.txtAnadir)).getText().toString().isEmpty()) {

        } else {
            anadirAportacion();
        }

        if(aportacionesMarcadas.isEmpty()) {
            Toast.makeText(this, R.string.indique_algun_valor, Toast.LENGTH_SHORT).show();

        } else {
            Intent intent = new Intent(this, ConfiguracionFotoActivity.class);
            // The registration's expert skills are replaced by the current single selection.
            dtoRegistro.setExpertSkills(aportacionesMarcadas);
            intent.putExtra("REGISTRO", dtoRegistro);
            startActivityForResult(intent, MainActivity.MODIFICACION_PERFIL);
        }
        //LLAMADA A LA SIGUIENTE VISTA, AHORA ELEGIR EL ÚLTIMO VALOR
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only MODIFICACION_PERFIL_EXITO is passed back. Any other result leaves this screen open
        // so the user can change the choice.
        if (resultCode == MainActivity.MODIFICACION_PERFIL_EXITO) {
            setResult(MainActivity.MODIFICACION_PERFIL_EXITO);
            finish();
        }
    }
}
