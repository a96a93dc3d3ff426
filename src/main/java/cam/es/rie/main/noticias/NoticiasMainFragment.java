/*
 * Lists news items page by page in a RecyclerView, merging each page into noticias and handing
 * TablaPostHomeAdapter a new array copy. Pages are requested through MainModel.getNoticias with
 * lastId as a cursor: null asks for the first page, and after each non-empty page lastId becomes
 * the id of that page's last item. A first-page load starts from onSetVisible, from onCreateView
 * when MainActivity.isOnCreate is set, from pull to refresh and from actualiza; scrolling to the
 * end asks for the next page. Each successful answer also sets two notification counters in
 * MainActivity, and a response code other than CODE_SUCCESS sends the user to login.
 */
package cam.es.rie.main.noticias;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cam.es.rie.R;
import cam.es.rie.dto.response.main.noticias.Noticia;
import cam.es.rie.dto.response.main.noticias.ResponseNoticiasListado;
import cam.es.rie.main.MainActivity;
import cam.es.rie.main.adapter.TablaPostHomeAdapter;
import cam.es.rie.servidor.MainModel;
import cam.es.rie.util.Constantes;
import cam.es.rie.util.MenuPrincipal;
import cam.es.rie.util.RieActivity;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragmento principal de consulta de noticias realiza la búsqueda de las mismas.
 *
 */
public class NoticiasMainFragment extends Fragment implements Callback<ResponseNoticiasListado>, SwipeRefreshLayout.OnRefreshListener, MenuPrincipal {

    RecyclerView lista = null;
    SwipeRefreshLayout swipeLayout = null;
    /**
     * The manager the scroll listener measures; it replaces the one set first in onCreateView.
     */
    LinearLayoutManager layoutManager = null;
    /**
     * This is true while another page may be requested. The scroll listener clears it when it
     * fires a request, and onResponse or onFailure sets it again.
     */
    private boolean loading = true;
    /**
     * Values read on the last downward scroll, used only to test whether the end of the list is
     * shown.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;

    /**
     * Paging cursor sent to getNoticias; null requests the first page.
     */
    private String lastId = null;

    /**
     * All items loaded so far; the adapter gets array copies, so every change must be passed on
     * through setNoticias.
     */
    ArrayList<Noticia> noticias = new ArrayList<Noticia>();

    /**
     * Resets the cursor without clearing the list, so the first page is merged by id into the
     * items already held.
     */
    public void onSetVisible() {
        lastId = null;

        if (getActivity() instanceof RieActivity) {
            ((RieActivity) getActivity()).muestraProceso(getString(R.string.ejecutando_proceso), getString(R.string.ejecutando_proceso_espere));
        }
        MainModel.getNoticias(getActivity(), lastId, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View vista = inflater.inflate(R.layout.fragment_noticias_main, container, false);

        lista = vista.findViewById(R.id.list);
        lista.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL, false));
        lista.setHasFixedSize(true);

        swipeLayout = vista.findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(this);

        // The adapter starts empty on every view creation; items reach it only through onResponse.
        noticias.clear();
        TablaPostHomeAdapter adapter = new TablaPostHomeAdapter((MainActivity) getActivity(), noticias.toArray(new Noticia[noticias.size()]));
        lista.setAdapter(adapter);

        layoutManager=new LinearLayoutManager(getActivity());
        lista.setLayoutManager(layoutManager);
        lista.addOnScrollListener(recyclerViewOnScrollListener);

        // The first load runs once while MainActivity's flag is set, and clearing it afterwards
        // keeps later view creations from loading again.
        if(((MainActivity)getActivity()).isOnCreate) {
            lastId = null;

            if (getActivity() instanceof RieActivity) {
                ((RieActivity) getActivity()).muestraProceso(getString(R.string.ejecutando_proceso), getString(R.string.ejecutando_proceso_espere));
            }
            MainModel.getNoticias(getActivity(), lastId, NoticiasMainFragment.this);

            ((MainActivity)getActivity()).isOnCreate = false;
        }

        return vista;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResponse(Call<ResponseNoticiasListado> call, Response<ResponseNoticiasListado> response) {
        // The fragment has already left its activity: nothing to show the answer on.
        if (getActivity() == null) return;
        if (getActivity() instanceof RieActivity) {
            ((RieActivity) getActivity()).ocultaProceso();
        }

        // Only an explicit non-success code goes to login; a null body or missing code falls
        // through to the else branch.
        if(response!=null && response.body()!=null && response.body().getCode()!=null && response.body().getCode().shortValue()!=Constantes.CODE_SUCCESS.shortValue()) {
            ((RieActivity) getActivity()).goToLogin();
        } else {
            swipeLayout.setRefreshing(false);
            // Set even when the page is empty, so reaching the end again retries with the same
            // lastId.
            loading = true;

            if(response!=null && response.body()!=null && response.body().getResponseNoticiasListado()!=null &&
                    response.body().getResponseNoticiasListado().getBodyNoticias()!=null &&
                    response.body().getResponseNoticiasListado().getBodyNoticias().length>0) {

                // If a page holds ids 7, 5 and 3, lastId becomes 3 and the next scroll request
                // continues from that id.
                lastId = response.body().getResponseNoticiasListado().getBodyNoticias()[response.body().getResponseNoticiasListado().getBodyNoticias().length-1].getId();

                //Actualizamos los interfaces.
                ((MainActivity) getActivity()).lblNumPosNotif.setVisibility(View.GONE);
                ((MainActivity) getActivity()).lblNumPosNotif.setText("0");

                ((MainActivity) getActivity()).lblNumUsrNotif.setVisibility(View.GONE);
                ((MainActivity) getActivity()).lblNumUsrNotif.setText("0");


                if(response.body().getResponseNoticiasListado().getCommon()!=null &&
                        response.body().getResponseNoticiasListado().getCommon().getPostInteractions()!=null &&
                        response.body().getResponseNoticiasListado().getCommon().getPostInteractions()>0) {
                    ((MainActivity) getActivity()).lblNumPosNotif.setVisibility(View.VISIBLE);
                    ((MainActivity) getActivity()).lblNumPosNotif.setText(response.body().getResponseNoticiasListado().getCommon().getPostInteractions().toString());
                }

                if(response.body().getResponseNoticiasListado().getCommon()!=null &&
                        response.body().getResponseNoticiasListado().getCommon().getInteractions()!=null &&
                        response.body().getResponseNoticiasListado().getCommon().getInteractions()>0) {
                    ((MainActivity) getActivity()).lblNumUsrNotif.setVisibility(View.VISIBLE);
                    ((MainActivity) getActivity()).lblNumUsrNotif.setText(response.body().getResponseNoticiasListado().getCommon().getInteractions().toString());
                }

                // Las noticias ya presentes se sustituyen, las nuevas se añaden al final.
                for(Noticia dto:response.body().getResponseNoticiasListado().getBodyNoticias()) {
                    // Linear search by id: with [A1, B2] held and a page [B2', C3], the result is
                    // [A1, B2', C3].
                    boolean encontrado = false;
                    for(int i=0; i<noticias.size(); i++) {
                        if(noticias.get(i).getId().equals(dto.getId())) {
                            encontrado = true;
                            noticias.set(i, dto);
                            break;
                        }
                    }

                    if(!encontrado) {
                        noticias.add(dto);
                    }
                }

                ((TablaPostHomeAdapter) lista.getAdapter()).setNoticias(noticias.toArray(new Noticia[noticias.size()]));
                ((TablaPostHomeAdapter) lista.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFailure(Call<ResponseNoticiasListado> call, Throwable t) {
        if (getActivity() == null) return;
        // Stops the refresh spinner and shows an error dialog that uses the error string as both
        // title and text.
        swipeLayout.setRefreshing(false);
        // A failed page may be requested again by scrolling.
        loading = true;

        Log.e(MainActivity.class.getName(), "Error listado", t);
        ((MainActivity) getActivity()).ocultaProceso();
        ((MainActivity) getActivity()).showMessage(getString(R.string.error), getString(R.string.error));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears the list and MainActivity.imgNoticia before asking for the first page; no progress
     * dialog is shown, and the adapter keeps its old array on screen until the answer arrives.
     */
    public void actualiza() {
        lastId = null;

        noticias.clear();

        ((MainActivity)getActivity()).imgNoticia = null;
        MainModel.getNoticias(getActivity(), lastId, NoticiasMainFragment.this);
    }

    @Override
    public void onRefresh() {
        // Same reset as actualiza; the spinner started by the swipe is stopped in onResponse or
        // onFailure.
        lastId = null;

        noticias.clear();

        ((MainActivity)getActivity()).imgNoticia = null;
        MainModel.getNoticias(getActivity(), lastId, NoticiasMainFragment.this);
    }

    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            // Only downward scrolling can trigger a page request.
            if (dy > 0) //check for scroll down
            {
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                if (loading) {
                    // With 5 rows visible, the first visible at position 15 and 20 items in total,
                    // 5 + 15 >= 20 asks for the next page.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        // Clearing the flag stops further requests during scrolling until
                        // onResponse or onFailure sets it again.
                        loading = false;
                        Log.v("...", "Last Item Wow !");
                        //Do pagination.. i.e. fetch new data
                        MainModel.getNoticias(getActivity(), lastId, NoticiasMainFragment.this);
                    }
                }
            }
        }
    };
}
