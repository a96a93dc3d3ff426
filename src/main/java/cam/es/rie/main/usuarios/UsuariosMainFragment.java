/*
 * Lists the members in a RecyclerView and updates two notification badges on MainActivity.
 * onActivityCreated configures the list. Each onSetVisible call opens a progress dialog and
 * requests the members, with the fragment as the callback. onResponse installs a new adapter on
 * success or sends the user to login on any other code, so the list must be configured before an
 * answer arrives.
 */
package cam.es.rie.main.usuarios;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cam.es.rie.R;
import cam.es.rie.dto.response.main.usuarios.BodyUsuarios;
import cam.es.rie.dto.response.main.usuarios.ResponseUsuarios;
import cam.es.rie.main.MainActivity;
import cam.es.rie.main.adapter.TablaUsuariosBaseAdapter;
import cam.es.rie.servidor.MainModel;
import cam.es.rie.util.Constantes;
import cam.es.rie.util.MenuPrincipal;
import cam.es.rie.util.RieActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class UsuariosMainFragment extends Fragment implements Callback<ResponseUsuarios>, MenuPrincipal {

    private RecyclerView lista;
    /**
     * The last array received, replaced on each successful response.
     */
    private BodyUsuarios[] usuarios;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_usuarios_main, container, false);
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Found in the activity's view hierarchy, so this runs only once the fragment's view is
        // attached, after onCreateView.
        lista = (RecyclerView) getActivity().findViewById(R.id.listUsuarios);
        lista.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        lista.setClickable(true);
    }

    @Override
    public void onSetVisible() {
        ((RieActivity)getActivity()).muestraProceso(getString(R.string.ejecutando_proceso), getString(R.string.ejecutando_proceso_espere));
        // Called each time the screen becomes visible, so the list is fetched again every time.
        MainModel.getUsuarios(this.getContext(), this);
    }

    @Override
    public void onResponse(Call<ResponseUsuarios> call, Response<ResponseUsuarios> response) {
        // The answer may arrive after the user has left the screen.
        if (getActivity() == null) return;
        // A null body (HTTP error status) or code is handled like a failure.
        if (response.body() == null || response.body().getCode() == null) {
            // onFailure hides the dialog and repeats the detached-activity check.
            onFailure(call, new HttpException(response));
            return;
        }
        ((RieActivity)getActivity()).ocultaProceso();
        // Any non-success code sends the user to login.
        if (response != null && response.body() != null && response.body().getCode() != null &&
                response.body().getCode().shortValue() != Constantes.CODE_SUCCESS.shortValue()) {
            ((RieActivity)getActivity()).goToLogin();
        } else {
            // A new adapter is built on each successful answer rather than updating the old one.
            usuarios = response.body().getResponseBodyUsuarios().getBodyUsuarios();
            lista.setClickable(true);
            TablaUsuariosBaseAdapter adapter = new TablaUsuariosBaseAdapter(getActivity(), usuarios);
            lista.setAdapter(adapter);

            ((MainActivity)getActivity()).lblNumPosNotif.setVisibility(View.GONE);
            ((MainActivity)getActivity()).lblNumPosNotif.setText("0");

            ((MainActivity)getActivity()).lblNumUsrNotif.setVisibility(View.GONE);
            ((MainActivity)getActivity()).lblNumUsrNotif.setText("0");

            // Both badges were just reset to a hidden "0". Each is shown only when its count
            // exists and is above zero. With postInteractions 3 the badge shows "3"; with 0 or
            // null it stays hidden.
            if (response.body().getResponseBodyUsuarios().getCommon() != null &&
                    response.body().getResponseBodyUsuarios().getCommon().getPostInteractions() != null &&
                    response.body().getResponseBodyUsuarios().getCommon().getPostInteractions().intValue() > 0) {
                ((MainActivity)getActivity()).lblNumPosNotif.setVisibility(View.VISIBLE);
                ((MainActivity)getActivity()).lblNumPosNotif.setText(response.body().getResponseBodyUsuarios().getCommon().getPostInteractions().toString());
            }
            // The same rule applies to the member badge, using the interactions count.
            if (response.body().getResponseBodyUsuarios().getCommon() != null &&
                    response.body().getResponseBodyUsuarios().getCommon().getInteractions() != null &&
                    response.body().getResponseBodyUsuarios().getCommon().getInteractions().intValue() > 0) {
                ((MainActivity)getActivity()).lblNumUsrNotif.setVisibility(View.VISIBLE);
                ((MainActivity)getActivity()).lblNumUsrNotif.setText(response.body().getResponseBodyUsuarios().getCommon().getInteractions().toString());
            }
        }
    }

    @Override
    public void onFailure(Call<ResponseUsuarios> call, Throwable t) {
        // Uses the same guard as onResponse, because the fragment may already be detached when the
        // call fails.
        if (getActivity() == null) return;
        ((RieActivity)getActivity()).ocultaProceso();
    }
}
