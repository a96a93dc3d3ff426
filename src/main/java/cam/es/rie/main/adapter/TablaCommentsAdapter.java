/*
 * Binds the comments of one post to list rows: each row shows the author's avatar, text and date,
 * and shows a delete panel when the comment's author is the signed-in user. getView reads the
 * comment at its position from the post given to the constructor, loads the avatar with Picasso
 * and attaches two click listeners that capture that comment. Deleting goes through a confirmation
 * dialog and then MainModel.commentDelete. A successful reply passes the returned post to
 * NoticiaDetalleActivity.actualizaPost. Tapping the avatar opens the author's profile screen.
 */
package cam.es.rie.main.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cam.es.rie.R;
import cam.es.rie.dto.response.main.noticias.Comment;
import cam.es.rie.dto.response.main.noticias.Noticia;
import cam.es.rie.dto.response.main.noticias.NoticiaDetalleActivity;
import cam.es.rie.dto.response.main.noticias.ResponseNoticiaNueva;
import cam.es.rie.dto.response.main.usuarios.BodyUsuarios;
import cam.es.rie.main.usuarios.UsuarioDetalleActivity;
import cam.es.rie.servidor.MainModel;
import cam.es.rie.util.Preferencias;
import cam.es.rie.util.RieActivity;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

public class TablaCommentsAdapter extends BaseAdapter {
    private RieActivity activity;
    String userChoosenTask = "";
    /**
     * Replaced by the constructor's argument; the count and every row read the comment array of
     * this post.
     */
    Noticia dto = new Noticia();
    public TablaCommentsAdapter(RieActivity activity, Noticia dto) {
        this.activity = activity;
        this.dto = dto;
    }

    /**
     * There is one row per element of the post's comment array, so an empty array gives an empty
     * list.
     */
    public int getCount() {
        return this.dto.getComments().length;
    }

    public Object getItem(int position) {
        return this.dto.getComments()[position];
    }

    /**
     * The position doubles as the id, so ids follow array order rather than identifying a comment.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View rowView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A final local that shadows the field, so the click listeners below can capture this
        // position's comment.
        final Comment dto = this.dto.getComments()[position];
        // A recycled row is reused rather than inflated again; the code below overwrites its
        // avatar, text, date, panel visibility and listeners.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.item_comment, parent, false);
        }

        // The avatar is loaded only when the author has an image whose cut3 value is neither null
        // nor empty; an empty cut3, for example, takes the else branch.
        if (!(dto.getUser().getImage() == null ||
                dto.getUser().getImage().getCut3() == null ||
                    dto.getUser().getImage().getCut3().isEmpty())){
            // rowView is a reassigned parameter, so the anonymous callback needs this final copy
            // to reach the row's spinner.
            final View rowView2 = rowView;
            Picasso.with(this.activity).load(dto.getUser().getImage().getCut3())
                    .into((ImageButton) rowView.findViewById(R.id.imgUsuario),
                            new Callback() {
                                @Override
                                public void onSuccess() {
                                    rowView2.findViewById(R.id.progress).setVisibility(View.GONE);
                                }
                                @Override
                                public void onError() {

                                }
                            });
        }else{
            // A recycled row drops the previous author's avatar and any load still pending for it.
            Picasso.with(this.activity).cancelRequest((ImageButton) rowView.findViewById(R.id.imgUsuario));
            ((ImageButton) rowView.findViewById(R.id.imgUsuario)).setImageDrawable(null);
            rowView.findViewById(R.id.progress).setVisibility(View.GONE);
        }

        ((TextView) rowView.findViewById(R.id.txtTexto)).setText(dto.getText());
        ((TextView) rowView.findViewById(R.id.lblFecha)).setText(dto.getDatetime());

        // Compares the author's hash with the hash of the login stored in preferences. Only a
        // match shows the panel, and the else branch hides it again on a row recycled from one of
        // the user's own comments.
        if (dto.getUser().getHash().equals(Preferencias.getLogin(activity).getHash())) {
            ((LinearLayout) rowView.findViewById(R.id.pnlAcciones)).setVisibility(View.VISIBLE);
        }else{
            ((LinearLayout) rowView.findViewById(R.id.pnlAcciones)).setVisibility(View.GONE);
        }

        ((View) rowView.findViewById(R.id.btnBorrar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TablaCommentsAdapter.this.activity);
                builder.setTitle(TablaCommentsAdapter.this.activity.getString(R.string.Eliminar))
                        .setMessage(TablaCommentsAdapter.this.activity.getString(R.string.Eliminar_comentario))
                        .setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends the delete request by comment id. The dialog is dismissed
                                // right after the request is sent, without waiting for the
                                // server's reply.
                                MainModel.commentDelete(TablaCommentsAdapter.this.activity, dto.getId(), new retrofit2.Callback<ResponseNoticiaNueva>() {
                                    // Casts the activity to NoticiaDetalleActivity, so this
                                    // adapter works only inside that screen. The post is refreshed
                                    // from the body the server returns; an HTTP error status, with
                                    // no body, is handled as a failure.
                                    public void onResponse(Call<ResponseNoticiaNueva> call, Response<ResponseNoticiaNueva> authResponse) {
                                        if (authResponse.body() == null) {
                                            // Routes an empty body into the failure path, so a
                                            // transport error and an error status both call
                                            // ocultaProceso and show the same toast.
                                            onFailure(call, new HttpException(authResponse));
                                            return;
                                        }
                                        Toast.makeText(TablaCommentsAdapter.this.activity, TablaCommentsAdapter.this.activity.getString(R.string.comentario_eliminado), Toast.LENGTH_SHORT).show();
                                        ((NoticiaDetalleActivity) TablaCommentsAdapter.this.activity).actualizaPost(authResponse.body().getResponseNoticiaNueva().getBodyNoticia());
                                    }

                                    public void onFailure(Call<ResponseNoticiaNueva> call, Throwable t) {
                                        TablaCommentsAdapter.this.activity.ocultaProceso();
                                        Toast.makeText(TablaCommentsAdapter.this.activity, "No se ha podido eliminar", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.Cancelar, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                builder.create().show();
            }
        });

        ((ImageButton) rowView.findViewById(R.id.imgUsuario)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The profile screen receives a BodyUsuarios carrying only the author's hash,
                // under the extra key USUARIO.
                Intent intent = new Intent(TablaCommentsAdapter.this.activity, UsuarioDetalleActivity.class);
                BodyUsuarios dto3 = new BodyUsuarios();
                dto3.setHash(dto.getUser().getHash());
                intent.putExtra("USUARIO", dto3);
                TablaCommentsAdapter.this.activity.startActivity(intent);
            }
        });
        return rowView;
    }
}
