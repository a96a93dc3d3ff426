/*
 * Builds the rows of a scrolling list of skill families, one row per BodySkillFamilia, each with a
 * collapsible panel holding one checkbox line per Skill. Lines are rebuilt from scratch on every
 * bind, checked when their code appears in the marcadas list, and the family panel opens when any
 * line is checked. A checkbox click hands the skill code to the hosting activity's
 * marcarAportacion and then rebinds every row, so the check state shown afterwards comes again
 * from marcadas.
 */
package cam.es.rie.login.es.cam.rie.login.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cam.es.rie.R;
import cam.es.rie.dto.response.skill.BodySkillFamilia;
import cam.es.rie.dto.response.skill.Skill;
import cam.es.rie.login.GrupoPrioritarioActivity;
import cam.es.rie.login.TablaAportacionesActivity;
import cam.es.rie.main.adapter.TablaPostHomeAdapter;
import cam.es.rie.main.perfil.ConfiguracionUsuariosAportacionesActivity;
import cam.es.rie.main.perfil.ConfiguracionUsuariosExpertActivity;
import cam.es.rie.util.Preferencias;

import java.util.ArrayList;

public class TablaAportacionesBaseAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used both for inflating the skill lines and for choosing which activity receives clicks, so
     * it must be one of the four screens tested in the click listener for a click to mark
     * anything.
     */
    private Activity activity;
    private boolean isConfig = false;
    private boolean isConfigExpert = false;
    /**
     * Read on every bind; the adapter keeps the reference passed in and must not be given null,
     * since getItemCount calls size on it.
     */
    public ArrayList<BodySkillFamilia> aportaciones;
    /**
     * May be null, meaning no skill starts checked; matching is by getCodSkill only.
     */
    public ArrayList<Skill> marcadas;

    public TablaAportacionesBaseAdapter(Activity activity, ArrayList<BodySkillFamilia> aportaciones, ArrayList<Skill> marcadas) {
        this.activity = activity;
        this.aportaciones = aportaciones;
        this.marcadas = marcadas;
    }

    /**
     * The two flags only choose the config layouts instead of the login ones; either flag set is
     * enough.
     */
    public TablaAportacionesBaseAdapter(Activity activity, ArrayList<BodySkillFamilia> aportaciones, ArrayList<Skill> marcadas, boolean isConfig, boolean isConfigExpert) {
        this.activity = activity;
        this.aportaciones = aportaciones;
        this.isConfig = isConfig;
        this.isConfigExpert = isConfigExpert;
        this.marcadas = marcadas;
    }

    /**
     * The inflated row is wrapped in TablaPostHomeAdapter.ViewHolder, so onBindViewHolder reaches
     * its children only through itemView lookups.
     */
    @Override
    public TablaPostHomeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v ;

        // The login layout is used only when both flags are false.
        if(!isConfig && !isConfigExpert) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_aportacion_login, parent, false);
        } else{
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_aportacion_config, parent, false);
        }

        TablaPostHomeAdapter.ViewHolder vh = new TablaPostHomeAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Limpio los campos del item
        limpiarCampos(holder);

        // Skill lines are inflated with this inflater and no parent, then added to pnlLineas by
        // hand.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final BodySkillFamilia aportacion =  aportaciones.get(position);

        // Final copy so the anonymous listeners can reach the row's views.
        final RecyclerView.ViewHolder holderView = holder;
        // Muestro la informacion de la aportación
        ((TextView) holder.itemView.findViewById(R.id.lblDescricionFamilia)).setText(aportacion.getDescripcion());
        ((ImageButton) holder.itemView.findViewById(R.id.btnDesplegar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the panel and swaps the icon to match, add for collapsed and remove for
                // expanded.
                if(((LinearLayout)holderView.itemView.findViewById(R.id.pnlLineas)).getVisibility() == View.GONE){
                    ((LinearLayout)holderView.itemView.findViewById(R.id.pnlLineas)).setVisibility(View.VISIBLE);
                    ((ImageButton) v).setImageResource(R.mipmap.ic_remove);
                } else{
                    ((LinearLayout)holderView.itemView.findViewById(R.id.pnlLineas)).setVisibility(View.GONE);
                    ((ImageButton) v).setImageResource(R.mipmap.ic_add);
                }

            }
        });

        ((LinearLayout)holder.itemView.findViewById(R.id.pnlLineas)).setVisibility(View.GONE);
        ((ImageButton) holder.itemView.findViewById(R.id.btnDesplegar)).setImageResource(R.mipmap.ic_add);

        // Traigo los datos del usuario ya logeado
        Preferencias.getLogin(activity);

        // recorro todas las opciones de la aportación
        for(Skill skill: aportacion.getSkills()){

            // Si es ventana de config, muestro el modo config
            int idView = R.layout.item_aportacion_login_sub;
            // Line layout follows the same flag rule as the row layout.
            if(isConfig || isConfigExpert){ idView = R.layout.item_aportacion_config_sub;}

            // Genero el View con el modo correspondiente
            View viewLinea = inflater.inflate(idView, null, false);

            // Marco Desmarcado inicialmente
            ((CheckBox)viewLinea.findViewById(R.id.chkMarcado)).setChecked(false);

            // Pongo el id de la Base
            ((TextView)viewLinea.findViewById(R.id.lblIdSkill)).setText(new Integer(skill.getCodSkill()).toString());

            // Pongo la descricion
            ((TextView)viewLinea.findViewById(R.id.lblDescricion)).setText(skill.getDesSkill().toUpperCase());

            // Pongo el Tag
            ((CheckBox)viewLinea.findViewById(R.id.chkMarcado)).setTag(new Integer(skill.getCodSkill()));

            // Si viene una lista de marcadas
            if(marcadas != null){

                // Recorro las marcadas
                for(Skill sk: marcadas){

                    // Si coincide el id del marcado, marco el check
                    if(sk.getCodSkill()== skill.getCodSkill()){
                        ((CheckBox)viewLinea.findViewById(R.id.chkMarcado)).setChecked(true);
                        ((LinearLayout)holderView.itemView.findViewById(R.id.pnlLineas)).setVisibility(View.VISIBLE);
                        ((ImageButton) holderView.itemView.findViewById(R.id.btnDesplegar)).setImageResource(R.mipmap.ic_remove);
                    }
                }
            }

            // Si clicamos que se desmarque / marque de la lista
            ((CheckBox)viewLinea.findViewById(R.id.chkMarcado)).setOnClickListener(new View.OnClickListener() {
                // The tag set above holds the skill code as an Integer, so the cast is valid for
                // these checkboxes. If the activity is none of the four types, nothing is marked,
                // but the rows are still rebound.
                @Override
                public void onClick(View v) {
                    // Llamamos al método marcar aportación, de la activity correspondiente
                    if(activity instanceof GrupoPrioritarioActivity) {
                        ((GrupoPrioritarioActivity) activity).marcarAportacion((Integer) v.getTag());
                    } else if(activity instanceof TablaAportacionesActivity) {
                        ((TablaAportacionesActivity) activity).marcarAportacion((Integer) v.getTag());
                    } else if(activity instanceof ConfiguracionUsuariosAportacionesActivity) {
                        ((ConfiguracionUsuariosAportacionesActivity) activity).marcarAportacion((Integer) v.getTag());
                    } else if(activity instanceof ConfiguracionUsuariosExpertActivity) {
                        ((ConfiguracionUsuariosExpertActivity) activity).marcarAportacion((Integer) v.getTag());
                    }

                    // Rebinding resets every line to unchecked and rechecks from marcadas, and it
                    // also collapses any panel that has no checked line. A click therefore sticks
                    // only if marcarAportacion changed the same list this adapter holds.
                    notifyDataSetChanged();
                }
            });

            // Agrego el view Linea al view de la caja de lineas (para tener todas en un <Vertical>)
            ((LinearLayout)holder.itemView.findViewById(R.id.pnlLineas)).addView(viewLinea);
        }
    }

    /**
     * Needed because holders are recycled: without removing the old lines, each bind would append
     * another full set of skill lines to pnlLineas.
     */
    private void limpiarCampos(RecyclerView.ViewHolder holder){

        ((TextView)holder.itemView.findViewById(R.id.lblDescricionFamilia)).setText("");
        ((LinearLayout)holder.itemView.findViewById(R.id.pnlLineas)).removeAllViewsInLayout();

    }


    @Override
    public int getItemCount() {
        return aportaciones.size();
    }

    /**
     * The id is just the position, so it follows the row's place in the list, not the family it
     * shows.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Keeps the row's root view in vista.
     */
    public static class ViewHolder  extends  RecyclerView.ViewHolder {
        public View vista;

        public ViewHolder(View v) {
            super(v);

            vista = v;
        }
    }


}
