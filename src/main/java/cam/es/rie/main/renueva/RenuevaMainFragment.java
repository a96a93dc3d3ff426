/*
 * Loads the user's renewal entries from the server each time onSetVisible is called, fills a list
 * with them and lets the user pick one to open in RenuevaActivity. The server callback stores the
 * body in response, resets and then sets the two notification badges on MainActivity, installs a
 * TablaResponseAdapter and preselects row 1. Row taps and the button both read the shared fields
 * response and filSel, so they act only after a successful load. List rows are 1-based against the
 * body array, because list position 0 is never selectable.
 */
package cam.es.rie.main.renueva;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cam.es.rie.R;
import cam.es.rie.dto.response.renove.getRenove.BodyGetRenove;
import cam.es.rie.dto.response.renove.getRenove.ResponseBodyGetRenove;
import cam.es.rie.dto.response.renove.getRenove.ResponseGetRenove;
import cam.es.rie.main.MainActivity;
import cam.es.rie.main.adapter.TablaResponseAdapter;
import cam.es.rie.servidor.MainModel;
import cam.es.rie.util.Constantes;
import cam.es.rie.util.MenuPrincipal;
import cam.es.rie.util.RieActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class RenuevaMainFragment extends Fragment implements MenuPrincipal {


    /**
     * Bound in onCreateView, but it has no adapter, and so no rows to tap, until the first
     * successful load.
     */
    ListView lista;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    /**
     * Last successful server body; it stays null until then, which the button's click handler
     * checks before reading it.
     */
    ResponseBodyGetRenove response;
    /**
     * Selected list row, 1-based: row n maps to body index n-1. It is set to 1 on each load and by
     * marcarFila.
     */
    int filSel;

    public RenuevaMainFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View vista = inflater.inflate(R.layout.fragment_renueva_main, container, false);
        vista.setBackgroundResource(R.mipmap.renueva_background);
        Button btnEnviar = vista.findViewById(R.id.btnAccion);

        // The bold font is loaded from the app's assets on every view creation and is applied only
        // to the action button.
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Arvo/Arvo-Bold.ttf");
        btnEnviar.setTypeface(typeFace);
        btnEnviar.setTextSize(22);
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens before a load, or when the server returned no entries.
                if((response!=null)&&(response.getBody().length>0)){
                    Intent intent = new Intent(getActivity(),RenuevaActivity.class);
                    // Rows start at 1, so with filSel 3 the third entry, body[2], is passed under
                    // the RENOVE key.
                    intent.putExtra("RENOVE",response.getBody()[filSel-1]);
                    getActivity().startActivity(intent);
                }
            }
        });
        lista = vista.findViewById(R.id.listRenueva);

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is ignored, so the first list row can never be selected.
                if (position>0)marcarFila(position);

            }
        });




        return vista;
    }

    /**
     * Records the tapped row, resets the button label and makes the adapter redraw with that row
     * highlighted.
     */
    private void marcarFila(int fila){
        if(fila>0) {
            filSel=fila;
            BodyGetRenove renove = response.getBody()[fila-1];
            Button btnEnviar = (Button)getView().findViewById(R.id.btnAccion);
            btnEnviar.setText(R.string.COMENZAR);
            ((TablaResponseAdapter)lista.getAdapter()).setPosSel(fila);
            ((TablaResponseAdapter)lista.getAdapter()).notifyDataSetChanged();

        }
    }

    @Override
    public void onSetVisible() {

        ((RieActivity)getActivity()).muestraProceso(getString(R.string.ejecutando_proceso), getString(R.string.ejecutando_proceso_espere));
        // The progress dialog shown just above is hidden on both the success and the failure path,
        // unless the fragment is already detached.
        MainModel.getRenove(getActivity(),new Callback<ResponseGetRenove>() {
            @Override
            public void onResponse(Call<ResponseGetRenove> call, Response<ResponseGetRenove> response1) {

                // The answer may arrive after the user has left the screen.
                if (getActivity() == null) return;
                // A null body (HTTP error status) is handled like a failure.
                if (response1.body() == null) {
                    onFailure(call, new HttpException(response1));
                    return;
                }
                ((RieActivity)getActivity()).ocultaProceso();
                // Only an explicit non-success code sends the user back to login
                if((response1!=null)&&(response1.body()!=null)&&(response1.body().getCode()!=null)&&(response1.body().getCode().shortValue()!=Constantes.CODE_SUCCESS.shortValue())){
                    ((RieActivity)getActivity()).goToLogin();
                    return;
                }
                // The body is stored before the badges and the adapter use it. Both badges are
                // first hidden with text 0 so that counts from an earlier load never linger, and
                // each one is shown again only when its count is present and above zero.
                response=response1.body().getResponseBodyGetRenove();
                ((MainActivity)getActivity()).lblNumPosNotif.setVisibility(View.GONE);
                ((MainActivity)getActivity()).lblNumPosNotif.setText("0");
                ((MainActivity)getActivity()).lblNumUsrNotif.setVisibility(View.GONE);
                ((MainActivity)getActivity()).lblNumUsrNotif.setText("0");

                if((response1!=null)&&(response1.body()!=null)&&(response1.body().getResponseBodyGetRenove()!=null)&&(response1.body().getResponseBodyGetRenove().getCommon()!=null)&&(response1.body().getResponseBodyGetRenove().getCommon().getPostInteractions()!=null)&&(response1.body().getResponseBodyGetRenove().getCommon().getPostInteractions()>0)) {
                    ((MainActivity)getActivity()).lblNumPosNotif.setVisibility(View.VISIBLE);
                    ((MainActivity)getActivity()).lblNumPosNotif.setText(response1.body().getResponseBodyGetRenove().getCommon().getPostInteractions().toString());
                }
                if((response1!=null)&&(response1.body()!=null)&&(response1.body().getResponseBodyGetRenove()!=null)&&(response1.body().getResponseBodyGetRenove().getCommon()!=null)&&(response1.body().getResponseBodyGetRenove().getCommon().getInteractions()!=null)&&(response1.body().getResponseBodyGetRenove().getCommon().getInteractions()>0)) {
                    ((MainActivity)getActivity()).lblNumUsrNotif.setVisibility(View.VISIBLE);
                    ((MainActivity)getActivity()).lblNumUsrNotif.setText(response1.body().getResponseBodyGetRenove().getCommon().getInteractions().toString());
                }

                // A new adapter is built on every load; preselecting row 1 together with filSel=1
                // lets the button open the first entry without a tap.
                TablaResponseAdapter adapter = new TablaResponseAdapter((RieActivity)getActivity(), response);
                adapter.setPosSel(1);
                filSel=1;
                lista.setAdapter(adapter);


            }

            @Override
            public void onFailure(Call<ResponseGetRenove> call, Throwable t) {
                // Skips hiding the dialog once the fragment has no activity, since getActivity
                // returns null then.
                if (getActivity() == null) return;
                ((RieActivity)getActivity()).ocultaProceso();
            }
        });

    }
}
