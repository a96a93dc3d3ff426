package cam.es.rie.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cam.es.rie.R;
import cam.es.rie.dto.parameters.RegisterParameters;
import cam.es.rie.dto.parameters.Skill;
import cam.es.rie.dto.response.skill.BodySkillFamilia;
import cam.es.rie.login.es.cam.rie.login.adapter.TablaAportacionesBaseAdapter;
import cam.es.rie.main.adapter.SimpleDividerItemDecoration;
import cam.es.rie.util.RieActivity;

import java.util.ArrayList;

/**
 * Paso del registro para elegir la única aportación en la que el usuario es experto.
 */
public class GrupoPrioritarioActivity extends RieActivity {

    /**
     * Datos del registro, recibidos en "REGISTRO".
     */
    RegisterParameters dtoRegistro;

    /**
     * Catálogo de aportaciones, recibido en "APORTACIONES".
     */
    ArrayList<BodySkillFamilia> aportaciones;

    /**
     * Aportación elegida, en la forma en que se envía con el registro (como mucho una).
     */
    ArrayList<Skill> aportacionesMarcadas = new ArrayList<Skill>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grupo_prioritario);
        setBackground(R.mipmap.bk_login_4, null);

        dtoRegistro = (RegisterParameters) getIntent().getSerializableExtra("REGISTRO");
        aportaciones = (ArrayList<BodySkillFamilia>) getIntent().getSerializableExtra("APORTACIONES");

        RecyclerView lista = findViewById(R.id.listAportaciones);
        lista.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        lista.setClickable(true);
        lista.addItemDecoration(new SimpleDividerItemDecoration(this, true));
        lista.setAdapter(new TablaAportacionesBaseAdapter(this, aportaciones,
                new ArrayList<cam.es.rie.dto.response.skill.Skill>()));

        TextView lblTitulo = findViewById(R.id.lblTitulo);
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Arvo/Arvo-Regular.ttf");
        lblTitulo.setTypeface(typeFace);
        lblTitulo.setTextSize(20);
    }

    /**
     * Deja marcada solo la aportación con este código, como en ConfiguracionUsuariosExpertActivity.
     */
    public void marcarAportacion(int id) {
        //SOLO CONTROLO LA ULTIMA APORTACION ELEGIDA
        aportacionesMarcadas.clear();
        ArrayList<cam.es.rie.dto.response.skill.Skill> skmar = new ArrayList<>();
        for (BodySkillFamilia skillFamilia : aportaciones) {
            for (cam.es.rie.dto.response.skill.Skill skill : skillFamilia.getSkills()) {
                if (skill.getCodSkill() == id && skmar.isEmpty()) {
                    Skill skillParam = new Skill();
                    skillParam.setDescripcion(skill.getDesSkill());
                    skillParam.setCode(new Integer(skill.getCodSkill()).toString());
                    aportacionesMarcadas.add(skillParam);
                    skmar.add(skill);
                }
            }
        }

        // El adapter, que llama a este método, refresca la lista después.
        RecyclerView lista = findViewById(R.id.listAportaciones);
        ((TablaAportacionesBaseAdapter) lista.getAdapter()).marcadas = skmar;
    }

    /**
     * Guarda la aportación elegida como experta y sigue a la foto y el código de acceso.
     */
    public void accNext(View view) {
        if (aportacionesMarcadas.isEmpty()) {
            Toast.makeText(this, R.string.indique_algun_valor, Toast.LENGTH_SHORT).show();
        } else {
            dtoRegistro.setExpertSkills(aportacionesMarcadas);
            Intent intent = new Intent(this, LoginFotoActivity.class);
            intent.putExtra("REGISTRO", dtoRegistro);
            startActivity(intent);
        }
    }
}
