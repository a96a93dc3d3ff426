/*
 * Shows search results handed over in the starting Intent and keeps the searched word so that the
 * same search can be run again. Tapping a user row copies its fields into a BodyUsuarios and opens
 * UsuarioDetalleActivity; other rows do nothing here. eliminaNoticia asks for confirmation,
 * deletes the post through MainModel.postDelete and then calls actualizaNoticias. That method
 * reruns the search with texto and either sets a new adapter or closes the screen when no results
 * are left. A return from the post-modification screen can also lead to actualizaNoticias.
 */
package cam.es.rie.main.search;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cam.es.rie.R;
import cam.es.rie.dto.response.imagen.Image;
import cam.es.rie.dto.response.main.noticias.NoticiaDeleteResponse;
import cam.es.rie.dto.response.main.usuarios.BodyUsuarios;
import cam.es.rie.dto.response.search.Response;
import cam.es.rie.dto.response.search.ResponseSearch;
import cam.es.rie.dto.response.search.User;
import cam.es.rie.main.MainActivity;
import cam.es.rie.main.adapter.TablaResultadoSearch;
import cam.es.rie.main.usuarios.UsuarioDetalleActivity;
import cam.es.rie.servidor.MainModel;
import cam.es.rie.util.Constantes;
import cam.es.rie.util.RieActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;

public class SearchResultActivity extends RieActivity {
    /**
     * Current result set; it is replaced by each refresh that still has posts or users.
     */
    Response response=null;
    /**
     * Search word from the PALABRA extra, reused by actualizaNoticias to repeat the search.
     */
    String texto="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        response=(Response)getIntent().getSerializableExtra("RESULTADO");
        texto=getIntent().getStringExtra("PALABRA");
        TablaResultadoSearch adapter = new TablaResultadoSearch(response,this);
        ((ListView) findViewById(R.id.listResultado)).setAdapter(adapter);

        ((ListView) findViewById(R.id.listResultado)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Object dto=adapterView.getItemAtPosition(i);
                // Only User items open a detail screen; any other item type is ignored on tap.
                if(dto instanceof User) {
                    // The search DTO and the detail screen's DTO are different types, so city,
                    // country, hash, name, surname and the image cuts are copied field by field.
                    BodyUsuarios usr = new BodyUsuarios();
                    User origen=(User)dto;
                    usr.setCity(origen.getCity());
                    usr.setCountry(origen.getCountry());
                    usr.setHash(origen.getHash());
                    // The detail user always gets an Image object; when the search result has
                    // none, its four cuts stay unset.
                    Image img = new Image();
                    if (origen.getImage() != null) {
                        img.setCut1(origen.getImage().getCut1());
                        img.setCut2(origen.getImage().getCut2());
                        img.setCut3(origen.getImage().getCut3());
                        img.setCut4(origen.getImage().getCut4());
                    }
                    usr.setImage(img);
                    usr.setName(origen.getName());
                    usr.setSurname(origen.getSurname());
                    Intent intent = new Intent(SearchResultActivity.this, UsuarioDetalleActivity.class);
                    intent.putExtra("USUARIO", usr);
                    startActivity(intent);
                }

            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For this request RESULT_OK does nothing; any other result code shows the modified toast
        // and reruns the search.
        if(requestCode==MainActivity.MODIFICACION_NOTICIA){
            if(resultCode == Activity.RESULT_OK){
            } else{

                Toast.makeText(this, R.string.Noticia_modificada, Toast.LENGTH_SHORT).show();
                actualizaNoticias();
            }
        }


    }

    /**
     * id is the post to delete. It is captured by the confirm handler, which sends the request
     * only when the user accepts.
     */
    public void eliminaNoticia(final String id){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Eliminar))
                .setMessage(getString(R.string.Eliminar_mensaje))
                .setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id1) {
                        // The dialog's own id1 argument is the pressed button, not the post, so
                        // the outer id is the one sent.
                        MainModel.postDelete(SearchResultActivity.this,id,new Callback<NoticiaDeleteResponse>() {
                            @Override
                            public void onResponse(Call<NoticiaDeleteResponse> call, retrofit2.Response<NoticiaDeleteResponse> response1) {
                                // An HTTP error status has no body: the post was not deleted.
                                if (response1.body() == null) {
                                    onFailure(call, new HttpException(response1));
                                    return;
                                }
                                // A null code counts as success; only an explicit non-success code
                                // sends the user to login.
                                if (response1.body().getCode() != null &&
                                        response1.body().getCode().shortValue() != Constantes.CODE_SUCCESS.shortValue()) {
                                    goToLogin();
                                    return;
                                }
                                Toast.makeText(SearchResultActivity.this, SearchResultActivity.this.getString(R.string.post_eliminado), Toast.LENGTH_SHORT).show();

                                // Reloads the results so that the deleted post disappears from the
                                // list.
                                actualizaNoticias();
                            }

                            @Override
                            public void onFailure(Call<NoticiaDeleteResponse> call, Throwable t) {
                                ocultaProceso();
                                Toast.makeText(SearchResultActivity.this, "No se ha podido eliminar", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // The dialog closes right after postDelete is called, without waiting for
                        // its callback.
                        dialog.dismiss();

                    }
                })
                .setNegativeButton(R.string.Cancelar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {dialogInterface.dismiss();
                    }
                });




        AlertDialog dialog = builder.create();
        dialog.show();

    }

    public void actualizaNoticias(){
        // Shows progress and then repeats the search for texto; the progress dialog is hidden on
        // every response and on failure.
        muestraProceso(getString(R.string.ejecutando_proceso), getString(R.string.ejecutando_proceso_espere));
        MainModel.searchWord(this, texto, new Callback<ResponseSearch>() {
            @Override
            public void onResponse(Call<ResponseSearch> call, retrofit2.Response<ResponseSearch> response1) {

                // Hidden first, so every outcome below, including an HTTP error passed on to
                // onFailure, leaves no progress dialog.
                ocultaProceso();
                if (response1.body() == null) {
                    onFailure(call, new HttpException(response1));
                    return;
                }
                // If the refreshed search has neither posts nor users, the screen closes after a toast
                // instead of showing an empty list.
                if(response1.body().getResponse().getBody().getPosts().isEmpty()&&response1.body().getResponse().getBody().getUsers().isEmpty()){
                    Toast.makeText(SearchResultActivity.this,getString(R.string.no_resultados),Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    // The new result replaces the old one and a new adapter is set, instead of
                    // updating the existing adapter.
                    response=response1.body().getResponse();
                    TablaResultadoSearch adapter1 = new TablaResultadoSearch(response,SearchResultActivity.this);
                    ((ListView) findViewById(R.id.listResultado)).setAdapter(adapter1);
                }

            }

            @Override
            public void onFailure(Call<ResponseSearch> call, Throwable t) {
                // On failure the list keeps showing the previous results.
                ocultaProceso();
            }
        });
    }
}
