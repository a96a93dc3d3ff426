/*
 * Shows one news item received as a serialized Noticia under the "NOTICIA" intent extra. The user
 * can set or clear one of three reactions, copy the text, open the full image or the author's
 * profile, and delete their own comments. onCreate wires the views and listeners, then calls
 * actualizarNoticia. That method fetches fresh details, replaces dto, redraws the counts and the
 * checked reaction, and calls cargarPost to rebuild the comment rows. Reaction changes re-enter
 * this refresh; a comment deletion goes through actualizaPost, which only rebuilds the comments.
 * Any non-null code other than CODE_SUCCESS in a server reply calls goToLogin.
 */
package cam.es.rie.dto.response.main.noticias;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cam.es.rie.R;
import cam.es.rie.dto.response.main.usuarios.BodyUsuarios;
import cam.es.rie.main.ImagenActivity;
import cam.es.rie.main.MainActivity;
import cam.es.rie.main.usuarios.UsuarioDetalleActivity;
import cam.es.rie.servidor.MainModel;
import cam.es.rie.util.Constantes;
import cam.es.rie.util.Preferencias;
import cam.es.rie.util.RieActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class NoticiaDetalleActivity extends RieActivity {

    /**
     * The item on screen. It starts as the intent extra and is replaced by each successful details
     * reply or by actualizaPost. Listeners read it when they are clicked, so they always use the
     * latest copy, not the one from onCreate.
     */
    Noticia dto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noticia_detalle);
        TextView lblTitulo = findViewById(R.id.lblTitulo);
        // Typeface.createFromAsset throws if the font file is not in the app's assets, so onCreate
        // depends on that path existing.
        Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/Arvo/Arvo-Bold.ttf");
        lblTitulo.setTypeface(typeFace);
        lblTitulo.setTextSize(20);

        // The caller must pass a Noticia under "NOTICIA"; without it dto is null and the next line
        // throws.
        dto = (Noticia) getIntent().getSerializableExtra("NOTICIA");
        // With no user the name label keeps its layout default; the avatar block below also checks
        // for a null user.
        if (dto.getUser() != null) {
            ((TextView)findViewById(R.id.lblNombre)).setText(dto.getUser().getName() + " " + dto.getUser().getSurname());
        }

        ((RadioGroup)findViewById(R.id.toggleGroup)).setOnCheckedChangeListener(toggleListenerCheck);

        ((ToggleButton)findViewById(R.id.btnLike)).setOnClickListener(new View.OnClickListener() {
            // ToggleButton has already flipped its own state when onClick runs. An unchecked
            // button means the user cleared their like, so reaction "1" is deleted on the server;
            // a checked one means a new like is posted.
            public void onClick(final View button) {
                if (!((ToggleButton) button).isChecked()) {
                    ((ToggleButton) button).setChecked(false);
                    // The progress dialog stays up until the server replies or the call fails.
                    muestraProceso(getString(R.string.ejecutando_proceso), getString(R.string.ejecutando_proceso_espere));
                    // Type "1" is like, the same value that checks btnLike in actualizarNoticia.
                    MainModel.postReactionDelete(NoticiaDetalleActivity.this, dto.getId(), "1", new Callback<ResponseNoticiaReaction>() {
                        @Override
                        public void onResponse(Call<ResponseNoticiaReaction> call, Response<ResponseNoticiaReaction> response) {
                            ocultaProceso();
                            // A null response, null body or null code counts as success, like
                            // CODE_SUCCESS, and re-fetches the item so counts and toggles match
                            // the server. Any other code sends the user to login.
                            if (response == null || response.body() == null || response.body().getCode() == null ||
                                    response.body().getCode().shortValue() == Constantes.CODE_SUCCESS.shortValue()) {
                                actualizarNoticia();
                            } else {
                                goToLogin();
                            }
                        }
                        @Override
                        public void onFailure(Call<ResponseNoticiaReaction> call, Throwable t) {
                            // On failure only the dialog is hidden; the toggle keeps the state the
                            // user gave it and nothing is re-fetched.
                            ocultaProceso();
                       }
                    });
                } else {
                    ((ToggleButton)button).setChecked(true);
                    ((RadioGroup)findViewById(R.id.toggleGroup)).check(button.getId());
                    // check() on the group runs toggleListenerCheck, which unchecks the other two
                    // toggles before the request is sent.
                    muestraProceso(getString(R.string.ejecutando_proceso), getString(R.string.ejecutando_proceso_espere));
                    MainModel.postReactionNew(NoticiaDetalleActivity.this, dto.getId(), "1", new Callback<ResponseNoticiaReaction>() {
                        @Override
                        public void onResponse(Call<ResponseNoticiaReaction> call, Response<ResponseNoticiaReaction> response) {
                            ocultaProceso();
                            if (response == null || response.body() == null || response.body().getCode() == null ||
                                    response.body().getCode().shortValue() == Constantes.CODE_SUCCESS.shortValue()) {
                                actualizarNoticia();
                            } else {
                                goToLogin();
                            }
                        }
                        @Override
                        public void onFailure(Call<ResponseNoticiaReaction> call, Throwable t) {
                            ocultaProceso();
                        }
                    });
                }
            }
        });



        ((ToggleButton)findViewById(R.id.btnDislike)).setOnClickListener(new View.OnClickListener() {
            // Same flow as the like button with type "2", which actualizarNoticia maps to
            // btnDislike.
            public void onClick(final View button) {
                if (!((ToggleButton) button).isChecked()) {
                    ((ToggleButton) button).setChecked(false);
                    muestraProceso(getString(R.string.ejecutando_proceso), getString(R.string.ejecutando_proceso_espere));
                    // Deleting uses the same type code as posting, so "2" clears the dislike.
                    MainModel.postReactionDelete(NoticiaDetalleActivity.this, dto.getId(), "2", new Callback<ResponseNoticiaReaction>() {
                        @Override
                        public void onResponse(Call<ResponseNoticiaReaction> call, Response<ResponseNoticiaReaction> response) {
                            ocultaProceso();
                            if (response == null || response.body() == null || response.body().getCode() == null ||
                                    response.body().getCode().shortValue() == Constantes.CODE_SUCCESS.shortValue()) {
                                actualizarNoticia();
                            } else {
                                goToLogin();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseNoticiaReaction> call, Throwable t) {
                            ocultaProceso();
                        }
                    });
                } else {
                    ((ToggleButton)button).setChecked(true);
                    ((RadioGroup)findViewById(R.id.toggleGroup)).check(button.getId());
                    muestraProceso(getString(R.string.ejecutando_proceso), getString(R.string.ejecutando_proceso_espere));
                    // Posting dislike: the group has already unchecked like and love on screen.
                    MainModel.postReactionNew(NoticiaDetalleActivity.this, dto.getId(), "2", new Callback<ResponseNoticiaReaction>() {
                        @Override
                        public void onResponse(Call<ResponseNoticiaReaction> call, Response<ResponseNoticiaReaction> response) {
                            ocultaProceso();
                            if (response == null || response.body() == null || response.body().getCode() == null ||
                                    response.body().getCode().shortValue() == Constantes.CODE_SUCCESS.shortValue()) {
                                actualizarNoticia();
                            } else {
                                goToLogin();
                            }
                        }
                        @Override
                        public void onFailure(Call<ResponseNoticiaReaction> call, Throwable t) {
                            ocultaProceso();
                        }
                    });
                }
            }
        });


        ((ToggleButton)findViewById(R.id.btnLove)).setOnClickListener(new View.OnClickListener() {

            // Same flow with type "0", which actualizarNoticia maps to btnLove.
            public void onClick(final View button) {
                if (!((ToggleButton) button).isChecked()) {
                    ((ToggleButton) button).setChecked(false);
                    muestraProceso(getString(R.string.ejecutando_proceso), getString(R.string.ejecutando_proceso_espere));
                    // Clears the love reaction on the server; the refresh then redraws the counts.
                    MainModel.postReactionDelete(NoticiaDetalleActivity.this, dto.getId(), "0", new Callback<ResponseNoticiaReaction>() {
                        @Override
                        public void onResponse(Call<ResponseNoticiaReaction> call, Response<ResponseNoticiaReaction> response) {
                            ocultaProceso();
                            if (response == null || response.body() == null || response.body().getCode() == null ||
                                response.body().getCode().shortValue() == Constantes.CODE_SUCCESS.shortValue()) {
                                actualizarNoticia();
                            } else {
                                goToLogin();
                            }
                        }
                        @Override
                        public void onFailure(Call<ResponseNoticiaReaction> call, Throwable t) {
                            ocultaProceso();
                        }
                    });
                } else {
                    ((ToggleButton)button).setChecked(true);
                    ((RadioGroup)findViewById(R.id.toggleGroup)).check(button.getId());
                    muestraProceso(getString(R.string.ejecutando_proceso), getString(R.string.ejecutando_proceso_espere));
                    // Posts love; success or a missing code re-fetches the item.
                    MainModel.postReactionNew(NoticiaDetalleActivity.this, dto.getId(), "0", new Callback<ResponseNoticiaReaction>() {
                        @Override
                        public void onResponse(Call<ResponseNoticiaReaction> call, Response<ResponseNoticiaReaction> response) {
                            ocultaProceso();
                            if (response == null || response.body() == null || response.body().getCode() == null ||
                                    response.body().getCode().shortValue() == Constantes.CODE_SUCCESS.shortValue()) {
                                actualizarNoticia();
                            } else {
                                goToLogin();
                            }
                        }
                        @Override
                        public void onFailure(Call<ResponseNoticiaReaction> call, Throwable t) {
                            ocultaProceso();
                        }
                    });
                }
            }
        });

        ((TextView)findViewById(R.id.lblTexto)).setText(dto.getText());
        ((TextView)findViewById(R.id.lblTexto)).setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The only menu item uses the view id as its item id; onContextItemSelected copies
                // the text whatever item is chosen.
                menu.add(0, v.getId(), 0, getString(R.string.copiar));
            }
        });

        ((TextView)findViewById(R.id.lblTexto)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain tap opens the same copy menu, so a long press is not needed.
                openContextMenu(v);
            }
        });

        // Only a non-empty cut3 URL loads the picture and makes it clickable. Otherwise the
        // spinner is hidden at once and the image view keeps its layout default.
        if (dto.getImage() != null && dto.getImage().getCut3() != null && !dto.getImage().getCut3().isEmpty()) {
            Glide.with(this)
                    .load(dto.getImage().getCut3())
                    .asBitmap()
                    .centerCrop()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // The spinner is hidden only when a bitmap arrives, at the same moment
                            // the image is set.
                            findViewById(R.id.progressNoticia).setVisibility(View.GONE);
                            ((ImageView)findViewById(R.id.imgNoticia)).setImageBitmap(resource);
                        }
                    });

            ((ImageView)findViewById(R.id.imgNoticia)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentImage = new Intent(NoticiaDetalleActivity.this, ImagenActivity.class);
                    // The full-screen viewer gets the cut1 URL under "Imagen", not the cut3 URL
                    // shown here.
                    intentImage.putExtra("Imagen", dto.getImage().getCut1());
                    startActivity(intentImage);
                }
            });
        } else {
            findViewById(R.id.progressNoticia).setVisibility(View.GONE);
        }

        // The avatar is decoded at 50x50 pixels. No user, or a null or empty cut4, just hides the
        // spinner.
        if (dto.getUser() != null && dto.getUser().getImage() != null && dto.getUser().getImage().getCut4() != null && !dto.getUser().getImage().getCut4().isEmpty()) {
            Glide.with(this)
                    .load(dto.getUser().getImage().getCut4())
                        .asBitmap()
                        .override(50, 50)
                        .centerCrop()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            findViewById(R.id.progress).setVisibility(View.GONE);
                            ((ImageButton)findViewById(R.id.imgUsuario)).setImageBitmap(resource);
                    }
            });
        } else {
            findViewById(R.id.progress).setVisibility(View.GONE);
        }

        ((ImageButton)findViewById(R.id.imgUsuario)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An item without a user has no member to open.
                if (dto.getUser() == null) return;
                // Only the author's hash is copied into the BodyUsuarios sent as "USUARIO"; no
                // other field is set.
                Intent intent = new Intent(NoticiaDetalleActivity.this, UsuarioDetalleActivity.class);
                BodyUsuarios user = new BodyUsuarios();
                user.setHash(dto.getUser().getHash());
                intent.putExtra("USUARIO", user);
                startActivity(intent);
            }
        });

        // Counts and reaction toggles are filled only by this first fetch; until it returns they
        // show their layout defaults.
        actualizarNoticia();
    }

    /**
     * Copies the whole news text for any selected context item, because the only menu built here
     * is the one on lblTexto.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Null or empty text copies nothing and shows no toast.
        if (dto == null || dto.getText() == null || dto.getText().isEmpty())
            return super.onContextItemSelected(item);

        // Any exception from the clipboard service is swallowed, so the toast is simply not shown.
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // "texto_rie" is the clip label; the copied content is the full text of dto.
            android.content.ClipData clip = android.content.ClipData.newPlainText("texto_rie", dto.getText());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, getString(R.string.texto_copiado), Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Re-fetches the item by dto's id and redraws the counts, the reaction toggles and the
     * comments. It is called once from onCreate and after every reaction reply that is a success
     * or has no code.
     */
    private void actualizarNoticia() {
        muestraProceso(getString(R.string.ejecutando_proceso), getString(R.string.ejecutando_proceso_espere));
        MainModel.postDetails(NoticiaDetalleActivity.this, dto.getId(), new Callback<ResponseNoticiaNueva>() {
            @Override
            public void onResponse(Call<ResponseNoticiaNueva> call, Response<ResponseNoticiaNueva> response) {
                // An HTTP error status has no body: handled as a network failure.
                if (response.body() == null) {
                    // Routing to onFailure hides the dialog and skips the code check; the
                    // HttpException is not used further.
                    onFailure(call, new HttpException(response));
                    return;
                }
                ocultaProceso();
                // Only a present code other than CODE_SUCCESS goes to login; a null code is
                // treated as success.
                if (response != null && response.body() != null && response.body().getCode() != null &&
                        response.body().getCode().shortValue() != Constantes.CODE_SUCCESS.shortValue()) {
                    goToLogin();
                } else {
                    // The reply's inner body must hold a Noticia, or the lines below throw. The
                    // new dto is what later clicks and cargarPost use.
                    dto = response.body().getResponseNoticiaNueva().getBodyNoticia();
                    ((TextView)findViewById(R.id.lblNumDislike)).setText(new Integer(dto.getDislikes()).toString());
                    ((TextView)findViewById(R.id.lblNumLike)).setText(new Integer(dto.getLikes()).toString());
                    ((TextView)findViewById(R.id.lblNumLove)).setText(new Integer(dto.getLoves()).toString());
                    // Reaction 0, 1 or 2 checks love, like or dislike; any other value checks
                    // none. These calls only check and never uncheck, so a toggle set earlier
                    // stays on unless the group listener cleared it.
                    int reaction = response.body().getResponseNoticiaNueva().getBodyNoticia().getReaction();
                    if (reaction == 0) ((ToggleButton)findViewById(R.id.btnLove)).setChecked(true);
                    if (reaction == 1) ((ToggleButton)findViewById(R.id.btnLike)).setChecked(true);
                    if (reaction == 2) ((ToggleButton)findViewById(R.id.btnDislike)).setChecked(true);
                    // The comment rows are rebuilt from the comments of the new dto.
                    cargarPost();
                }
            }

            @Override
            public void onFailure(Call<ResponseNoticiaNueva> call, Throwable t) {
                // On failure the old counts and toggles stay on screen.
                ocultaProceso();
            }
        });
    }

    // Mantiene marcado solo el ToggleButton seleccionado dentro del grupo
    static final RadioGroup.OnCheckedChangeListener toggleListenerCheck = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Each ToggleButton child is checked exactly when its id equals checkedId; other child
            // types are skipped. For example, checking btnLike's id leaves btnLove and btnDislike
            // unchecked, and the -1 that clearCheck passes unchecks all three.
            for (int j = 0; j < group.getChildCount(); j++) {
                if (group.getChildAt(j) instanceof ToggleButton) {
                    final ToggleButton view = (ToggleButton) group.getChildAt(j);
                    if (view != null) {
                        view.setChecked(view.getId() == checkedId);
                    }
                }
            }
        }
    };

    @Override
    public void finish() {
        // Every close returns MODIFICACION_NOTICIA_SIN_AVISO to the caller, whether or not
        // anything changed here.
        setResult(MainActivity.MODIFICACION_NOTICIA_SIN_AVISO);
        super.finish();
    }

    /**
     * Clears and refills pnlTablaOpciones with one inflated row per comment in dto. Each row holds
     * the author's avatar, text, date and, for the logged-in user's own comments, a delete action.
     */
    private void cargarPost() {
        LinearLayout pnlTabla = findViewById(R.id.pnlTablaOpciones);
        // Old rows are removed first so repeated refreshes do not stack duplicates; the addView
        // calls below lay the panel out again.
        pnlTabla.removeAllViewsInLayout();

        LayoutInflater inflater =  (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null or empty comment array hides the whole panel.
        if ((dto.getComments() != null) && (dto.getComments().length != 0)) {
            pnlTabla.setVisibility(View.VISIBLE);
            for (final Comment comment : dto.getComments()) {
                // Passing the panel with attachToRoot false gives the row the panel's layout
                // params; the row is added only at the end of the loop, after it is filled.
                final View view = inflater.inflate(R.layout.item_comment, pnlTabla, false);

                ((ImageButton)view.findViewById(R.id.imgUsuario)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NoticiaDetalleActivity.this, UsuarioDetalleActivity.class);
                        BodyUsuarios user = new BodyUsuarios();
                        // Each comment must have a user; this click, the avatar check and the
                        // ownership test below all read it without a null check.
                        user.setHash(comment.getUser().getHash());
                        intent.putExtra("USUARIO", user);
                        startActivity(intent);
                    }
                });

                // Avatars load at 50x50 only for a non-empty cut4 URL; otherwise the row's spinner
                // is hidden at once.
                if (comment.getUser().getImage() != null && comment.getUser().getImage().getCut4() != null && !comment.getUser().getImage().getCut4().isEmpty()) {
                    Glide.with(this)
                            .load(comment.getUser().getImage().getCut4())
                            .asBitmap()
                            .override(50, 50)
                            .centerCrop()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    // The row is captured as final so the async callback updates
                                    // its own spinner and image, not those of another row.
                                    view.findViewById(R.id.progress).setVisibility(View.GONE);
                                    ((ImageView) view.findViewById(R.id.imgUsuario)).setImageBitmap(resource);
                                }
                            });
                } else {
                    view.findViewById(R.id.progress).setVisibility(View.GONE);
                }

                ((ImageButton)findViewById(R.id.imgUsuario)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dto.getUser() == null) return;
                        Intent intent = new Intent(NoticiaDetalleActivity.this, UsuarioDetalleActivity.class);
                        BodyUsuarios user = new BodyUsuarios();
                        user.setHash(dto.getUser().getHash());
                        intent.putExtra("USUARIO", user);
                        startActivity(intent);
                    }
                });

                ((TextView)view.findViewById(R.id.txtTexto)).setText(comment.getText());
                ((TextView)view.findViewById(R.id.lblFecha)).setText(comment.getDatetime());

                // The delete panel is shown only when the comment author's hash equals the stored
                // login hash; Preferencias.getLogin must return a user here.
                if (comment.getUser().getHash().equals(Preferencias.getLogin(NoticiaDetalleActivity.this).getHash())) {
                    ((LinearLayout)view.findViewById(R.id.pnlAcciones)).setVisibility(View.VISIBLE);
                } else {
                    ((LinearLayout)view.findViewById(R.id.pnlAcciones)).setVisibility(View.GONE);
                }

                // Deleting asks for confirmation first; only the positive button sends the
                // request.
                view.findViewById(R.id.btnBorrar).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(NoticiaDetalleActivity.this);
                        builder.setTitle(getString(R.string.Eliminar)).setMessage(getString(R.string.Eliminar_comentario))
                                .setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int idDlg) {
                                        // The request uses only the comment id; the reply carries
                                        // the updated item.
                                        MainModel.commentDelete(NoticiaDetalleActivity.this, comment.getId(),
                                                new Callback<ResponseNoticiaNueva>() {
                                                @Override
                                                public void onResponse(Call<ResponseNoticiaNueva> call, Response<ResponseNoticiaNueva> response) {
                                                    // A reply without a body is handled like a network
                                                    // failure and shows the failure toast.
                                                    if (response.body() == null) {
                                                        onFailure(call, new HttpException(response));
                                                        return;
                                                    }
                                                    // A present code other than CODE_SUCCESS goes to
                                                    // login; otherwise the deletion is treated as done.
                                                    if (response != null && response.body() != null && response.body().getCode() != null &&
                                                            response.body().getCode().shortValue() != Constantes.CODE_SUCCESS.shortValue()) {
                                                        goToLogin();
                                                    } else {
                                                        Toast.makeText(NoticiaDetalleActivity.this, getString(R.string.comentario_eliminado), Toast.LENGTH_SHORT). show();
                                                        // actualizaPost swaps dto and rebuilds the rows, so
                                                        // the deleted comment disappears. The reaction
                                                        // counts are not redrawn.
                                                        actualizaPost(response.body().getResponseNoticiaNueva().getBodyNoticia());
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<ResponseNoticiaNueva> call, Throwable t) {
                                                    ocultaProceso();
                                                    Toast.makeText(NoticiaDetalleActivity.this,
                                                        "No se ha podido eliminar", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                            // The dialog closes as soon as the request is queued,
                                            // without waiting for the reply.
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton(R.string.Cancelar, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                        // The dialog is built fresh on each tap, so each confirmation belongs to
                        // the comment of that row.
                        builder.create().show();
                    }
                });

                pnlTabla.addView(view);
            }
        } else {
            pnlTabla.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces dto with the given item and rebuilds only the comment rows; counts and reaction
     * toggles keep their current values.
     */
    public void actualizaPost(Noticia dto) {
        this.dto = dto;
        cargarPost();
    }
}
