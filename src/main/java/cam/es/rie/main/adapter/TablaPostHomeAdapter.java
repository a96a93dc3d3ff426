/*
 * Builds the home feed list, where position 0 is a compose header and each later row shows one
 * Noticia from the array, shifted back by one. Binding the header makes a new ImagePicker and
 * resets the draft. It puts the picker, the chosen image file and the camera button into public
 * fields of MainActivity, which the send button and the camera flow share. Binding a post row
 * clears the reused views, then wires reactions, comments, copy, detail, edit and delete to
 * MainModel calls and activity methods. Each reaction result is written back into the Noticia
 * through setReaction, so a later bind can restore the toggles.
 */
package cam.es.rie.main.adapter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cam.es.rie.R;
import cam.es.rie.dto.response.login.BodyLogin;
import cam.es.rie.dto.response.main.noticias.Noticia;
import cam.es.rie.dto.response.main.noticias.NoticiaDetalleActivity;
import cam.es.rie.dto.response.main.noticias.ResponseNoticiaNueva;
import cam.es.rie.dto.response.main.noticias.ResponseNoticiaReaction;
import cam.es.rie.dto.response.main.usuarios.BodyUsuarios;
import cam.es.rie.main.ImagenActivity;
import cam.es.rie.main.MainActivity;
import cam.es.rie.main.noticias.NoticiaEditActivity;
import cam.es.rie.main.perfil.ConfiguracionFotoActivity;
import cam.es.rie.main.usuarios.UsuarioDetalleActivity;
import cam.es.rie.servidor.Login;
import cam.es.rie.servidor.MainModel;
import cam.es.rie.util.BitmapUtils;
import cam.es.rie.util.Preferencias;
import cam.es.rie.util.RieActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adapta los post del Home para mostrarlo.
 */
public class TablaPostHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Solo un toggle del grupo puede quedar marcado a la vez.
    static final RadioGroup.OnCheckedChangeListener toggleListenerCheck = new RadioGroup.OnCheckedChangeListener() {
        // Runs whenever the group's checked id changes. It walks every child, checks the one whose
        // id matches and unchecks the rest. Every child of the group must be a ToggleButton, or
        // the cast throws ClassCastException.
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            for (int index = 0; index < radioGroup.getChildCount(); ++index) {
                ToggleButton view = (ToggleButton) radioGroup.getChildAt(index);
                if (view != null) {
                    // A checkedId of -1, as sent when the group is cleared, matches no child, so
                    // all toggles end up unchecked.
                    view.setChecked(view.getId() == checkedId);
                }
            }
        }
    };

    /**
     * Holds the label of the last option picked in selectImage's dialog, either camera or gallery.
     * Choosing cancel leaves it unchanged.
     */
    String userChoosenTask = "";

    /**
     * Replaced on every header bind, and the same instance is also handed to the activity.
     * galleryIntent relies on it, so the header must have been bound at least once before a
     * gallery pick.
     */
    ImagePicker imagePicker;
    /**
     * Receives gallery results for the picker above. It is rebuilt on each header bind so that it
     * refers to the current header holder.
     */
    ImagePickerCallback imagePickerCallback;
    /**
     * The compressed copy of the last picked gallery image. It is reset to null on each header
     * bind, together with activity.imgNoticia.
     */
    File imageFile;

    // Vamos a diferenciar los tipos de vista para cada caso.
    // Nuevo ROW o los post.
    private final int TIPO_CABECERA = 0;
    /**
     * These are the two values returned by getItemViewType. onCreateViewHolder compares against
     * them to choose between the compose layout and the post layout.
     */
    private final int TIPO_LISTADO = 1;



    /**
     * Only wraps the inflated row. onBindViewHolder looks up child views through
     * holder.itemView.findViewById on every bind instead of caching them here.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View vista;
        public ViewHolder(View v) {
            super(v);
            vista = v;
        }
    }

    /**
     * Row p (p >= 1) shows noticias[p - 1]. It must not be null, because getItemCount reads its
     * length.
     */
    private Noticia noticias[];
    private MainActivity activity;
    /**
     * Keeps the given array by reference, so later changes to its elements show up on the next
     * bind.
     */
    public TablaPostHomeAdapter(MainActivity activity, Noticia[] myDataset) {
        noticias = myDataset;
        this.activity = activity;

    }

    public Noticia[] getNoticias() {
        return noticias;
    }

    /**
     * Only swaps the array. The caller must still notify the adapter before the list redraws with
     * the new posts.
     */
    public void setNoticias(Noticia[] noticias) {
        this.noticias = noticias;
    }

    /**
     * Para diferenciar los tipos de vista que tenemos.
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // For example, position 0 gives the compose header, and position 3 gives a post row that
        // shows noticias[2].
        return (position == 0) ? TIPO_CABECERA : TIPO_LISTADO;

    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View v;

        // The view type comes from getItemViewType, so only position 0 ever gets the compose
        // layout.
        if (viewType == TIPO_CABECERA) {
            v =  LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_noticias_nueva, parent, false);
        } else {
            v =  LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_noticia_listado, parent, false);
        }

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Tested by position rather than by holder type. This agrees with getItemViewType, which
        // also treats only position 0 as the header.
        if (position == 0) {
            // Cabecera siempre vacia
            imagePicker = new ImagePicker(activity);

            // Exposes the new picker to MainActivity. It overwrites any picker left there by an
            // earlier header bind.
            activity.imagePicker = imagePicker;

            // The header avatar uses the stored login's cut1 at 50x50. Its spinner is hidden only
            // when the bitmap arrives, so with no stored login image nothing here hides it.
            BodyLogin login = Preferencias.getLogin(activity);
            if (login !=null && login.getImage() !=null) {

                // A SimpleTarget is not tied to the ImageView, so the finished load writes
                // straight into whatever holder it captured.
                Glide
                        .with(activity)
                        .load(login.getImage().getCut1())
                        .asBitmap()
                        .centerCrop()
                        .override(50, 50)
                        .into(new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                holder.itemView.findViewById(R.id.progress).setVisibility(View.GONE);
                                ((ImageView) holder.itemView.findViewById(R.id.imgUsuario)).setImageBitmap(resource);
                            }
                        });
            }

            // This guard, like the ones for btnCamara below, covers a header layout that lacks the
            // view.
            if (holder.itemView.findViewById(R.id.btnAceptar) != null) {
                holder.itemView.findViewById(R.id.btnAceptar).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View boton) {
                        // Miramos antes  de enviar la noticia si esta vacia

                        String texto = ((EditText) holder.itemView.findViewById(R.id.txtTextoRie)).getText().toString().trim();
                        // The send is blocked only when the trimmed text is empty and there is
                        // also no image. For example, "   " with no image shows the toast, while "
                        // " with a picked image calls insertaNoticia("").
                        if (texto.trim().isEmpty() && activity.imgNoticia == null) {
                            Toast.makeText(holder.itemView.getContext(), holder.itemView.getContext().getString(R.string.ha_de_rellenar), Toast.LENGTH_SHORT).show();
                        } else {
                            activity.insertaNoticia(texto);
                        }
                    }
                });
            }

            // Restores the plain camera icon, replacing a thumbnail that an earlier pick may have
            // left on the button.
            if (holder.itemView.findViewById(R.id.btnCamara) != null) {
                ((ImageButton) holder.itemView.findViewById(R.id.btnCamara)).setImageResource(R.mipmap.ic_camara);
            }

            // Handles results of the gallery pick started by galleryIntent. It saves the
            // compressed image for the post and shows it as the camera button's image.
            imagePickerCallback = new ImagePickerCallback() {
                @Override
                public void onImagesChosen(List<ChosenImage> images) {
                    // Miramos si realmente es nulo.
                    if (images != null) {

                        try {
                            // Only the first chosen image is used. An empty list makes get(0)
                            // throw, which the catch below logs and tells the user. The compressed
                            // copy, not the original, becomes the post image.
                            imageFile = BitmapUtils.compressAndSave(new File(images.get(0).getOriginalPath()).getAbsolutePath());

                            // This is the same field the send button checks, so once a pick
                            // succeeds an image-only post is allowed.
                            activity.imgNoticia = imageFile;
                            ((ImageButton) holder.itemView.findViewById(R.id.btnCamara)).setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
                        } catch (Exception ex) {
                            // Any failure in compressing or decoding lands here. The user sees a
                            // generic error dialog and the previous image state is kept.
                            Log.e(Login.class.getName(), "Error al obtener el fic.", ex);
                            activity.showMessage(activity.getString(R.string.error), activity.getString(R.string.error));
                        }
                    }
                }

                @Override
                public void onError(String message) {

                }
            };


            // The callback must be registered before pickImage is called, otherwise the chosen
            // images have nowhere to go.
            imagePicker.shouldGenerateThumbnails(true);
            imagePicker.setImagePickerCallback(imagePickerCallback);

            if (holder.itemView.findViewById(R.id.btnCamara) != null) {
                ((ImageButton) holder.itemView.findViewById(R.id.btnCamara)).setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // Calling findViewById on the clicked button returns the button itself,
                        // because its own id matches.
                        selectImage((ImageButton) view.findViewById(R.id.btnCamara));
                    }
                });
            }

            ((EditText)holder.itemView.findViewById(R.id.txtTextoRie)).setText("");
            // Clearing the draft after the listeners are set means every header bind, including a
            // rebind after a data change, drops any typed text and any picked image.
            imageFile = null;
            activity.imgNoticia = null;

        } else {


            // Obtenemos la noticia seleccionada.
            final Noticia dto = noticias[position -1];

            // Apenas va a ser apreciable pero existen casos en el que un item debido al moviiento de row se puede mostrar
            // cosas de otro item. Entonces en caso de no existir imagen se ve.
            ((ImageView) holder.itemView.findViewById(R.id.imgUsuario)).setImageDrawable(null);
            ((ProgressBar)holder.itemView.findViewById(R.id.progress)).setVisibility(View.VISIBLE);

            ((TextView) holder.itemView.findViewById(R.id.lblNombre)).setText("");
            ((TextView) holder.itemView.findViewById(R.id.lblTexto)).setText("");
            ((ImageView) holder.itemView.findViewById(R.id.imgNoticia)).setImageDrawable(null);
            ((ProgressBar)holder.itemView.findViewById(R.id.progressNoticia)).setVisibility(View.VISIBLE);

            ((ToggleButton) holder.itemView.findViewById(R.id.btnLike)).setChecked(false);
            ((ToggleButton) holder.itemView.findViewById(R.id.btnDislike)).setChecked(false);
            ((ToggleButton) holder.itemView.findViewById(R.id.btnLove)).setChecked(false);
            ((TextView) holder.itemView.findViewById(R.id.txtComentarioUser)).setText("");

            // The font is loaded from assets on every post-row bind. The details button then gets
            // that font at 11sp.
            Typeface typeFace = Typeface.createFromAsset(activity.getAssets(), "fonts/Arvo/Arvo-Regular.ttf");
            ((Button) holder.itemView.findViewById(R.id.btnVerDetalles)).setTypeface(typeFace);
            ((Button) holder.itemView.findViewById(R.id.btnVerDetalles)).setTextSize(11);

            ((Button) holder.itemView.findViewById(R.id.btnVerDetalles)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, NoticiaDetalleActivity.class);
                    // The whole post is passed to the detail screen. Its result comes back under
                    // MODIFICACION_NOTICIA_SIN_AVISO, so the feed reloads without a toast.
                    intent.putExtra("NOTICIA", dto);

                    activity.startActivityForResult(intent, MainActivity.MODIFICACION_NOTICIA_SIN_AVISO);
                }
            });


            ((ImageButton)holder.itemView.findViewById(R.id.imgUsuario)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The profile screen receives a fresh BodyUsuarios that carries only the
                    // author's hash, not the whole user.
                    Intent intent = new Intent(activity, UsuarioDetalleActivity.class);

                    BodyUsuarios user = new BodyUsuarios();
                    // Fails with a NullPointerException if the post has no user. The name and
                    // avatar code further down assumes the same.
                    user.setHash(dto.getUser().getHash());

                    intent.putExtra("USUARIO", user);

                    activity.startActivity(intent);
                }
            });

            holder.itemView.findViewById(R.id.btnCopiar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The post text goes to the system clipboard as plain text under the label
                    // "texto_rie".
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("texto_rie", dto.getText());
                    clipboard.setPrimaryClip(clip);

                    // Mostramos un mensaje.
                    Toast.makeText(activity, activity.getString(R.string.texto_copiado), Toast.LENGTH_SHORT).show();
                }
            });

            // Botón para enviar comentario
            ((ImageButton)holder.itemView.findViewById(R.id.btnReply)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Hides the keyboard for whichever view has focus, even when the comment turns
                    // out to be empty and nothing is sent.
                    View viewC = activity.getCurrentFocus();
                    if (viewC != null) {
                        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(viewC.getWindowToken(), 0);
                    }

                    // The check is on the raw text, not the trimmed text. For example, "  " is
                    // sent as a comment, while "" does nothing.
                    if (!((EditText)holder.itemView.findViewById(R.id.txtComentarioUser)).getText().toString().isEmpty()) {
                        activity.ocultaTeclado();
                        // Enviamos el comentario.
                        MainModel.commentNew(activity, dto.getId(), ((EditText)holder.itemView.findViewById(R.id.txtComentarioUser)).getText().toString(), new Callback<ResponseNoticiaNueva>() {
                            @Override
                            public void onResponse(Call<ResponseNoticiaNueva> call, Response<ResponseNoticiaNueva> response) {
                                // On success the field is cleared and the keyboard closed. A
                                // response that is not successful changes nothing, so the text
                                // stays in place for another try.
                                if (response.isSuccessful()) {
                                    Toast.makeText(activity, activity.getString(R.string.comentario_ok), Toast.LENGTH_SHORT).show();

                                    ((EditText)holder.itemView.findViewById(R.id.txtComentarioUser)).setText("");

                                    InputMethodManager imm =(InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(holder.itemView.findViewById(R.id.txtComentarioUser).getWindowToken(), 0);
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseNoticiaNueva> call, Throwable t) {
                                // On failure only ocultaProceso is called. The typed comment
                                // remains in the field.
                                activity.ocultaProceso();
                            }
                        });
                    }
                }
            });

            ((RadioGroup)holder.itemView.findViewById(R.id.toggleGroup)).setOnCheckedChangeListener(toggleListenerCheck);

            // Sobre los toggles
            ((ToggleButton)holder.itemView.findViewById(R.id.btnLike)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // By the time onClick runs, the toggle has already flipped. isChecked
                    // therefore gives the new state: checked means add a like, unchecked means
                    // remove it.
                    ToggleButton button = (ToggleButton)v;
                    if (button.isChecked()) {

                        ((ToggleButton)button).setChecked(true);
                        ((RadioGroup) holder.itemView.findViewById(R.id.toggleGroup)).check(v.getId());
                        // Enviamos el like.
                        activity.muestraProceso(activity.getString(R.string.ejecutando_proceso), activity.getString(R.string.ejecutando_proceso_espere));
                        // The reaction code for a like is "1". The matching local value is written
                        // only in onResponse, whatever the HTTP status turns out to be.
                        MainModel.postReactionNew(activity, dto.getId(), "1", new Callback<ResponseNoticiaReaction>() {
                            @Override
                            public void onResponse(Call<ResponseNoticiaReaction> call, Response<ResponseNoticiaReaction> response) {
                                activity.ocultaProceso();
                                // This is the value the bind code reads back to restore the like
                                // toggle when the row is shown again.
                                dto.setReaction(1);
                            }

                            @Override
                            public void onFailure(Call<ResponseNoticiaReaction> call, Throwable t) {
                                // When the request fails, the toggle stays in its new state but
                                // dto keeps its old reaction, so the next bind of this row shows
                                // the old state.
                                activity.ocultaProceso();
                            }
                        });
                    } else {
                        ((ToggleButton)button).setChecked(false);
                        // Eliminia el like.
                        activity.muestraProceso(activity.getString(R.string.ejecutando_proceso), activity.getString(R.string.ejecutando_proceso_espere));
                        // Unchecking sends a delete for the same code "1". After any response, dto
                        // is set to -1, which matches none of the restore checks, so all three
                        // toggles show unchecked.
                        MainModel.postReactionDelete(activity, dto.getId(), "1", new Callback<ResponseNoticiaReaction>() {
                            @Override
                            public void onResponse(Call<ResponseNoticiaReaction> call, Response<ResponseNoticiaReaction> response) {
                                activity.ocultaProceso();
                                dto.setReaction(-1);
                            }

                            @Override
                            public void onFailure(Call<ResponseNoticiaReaction> call, Throwable t) {
                                activity.ocultaProceso();
                            }
                        });
                    }
                }
            });

            ((EditText)holder.itemView.findViewById(R.id.txtComentarioUser)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Returning false lets the editor handle other actions, such as next or
                    // search, in its usual way.
                    boolean handled = false;
                    // The DONE action sends the current text only when it is not empty, like the
                    // send button and the Enter key handler.
                    if (actionId == EditorInfo.IME_ACTION_DONE && !((EditText)holder.itemView.findViewById(R.id.txtComentarioUser)).getText().toString().isEmpty()) {
                        // Hides the keyboard before the request starts, so it is already closed
                        // when the reply arrives.
                        activity.ocultaTeclado();
                        // Enviamos el comentario.
                        MainModel.commentNew(activity, dto.getId(), ((EditText)holder.itemView.findViewById(R.id.txtComentarioUser)).getText().toString(), new Callback<ResponseNoticiaNueva>() {
                            @Override
                            public void onResponse(Call<ResponseNoticiaNueva> call, Response<ResponseNoticiaNueva> response) {
                                if (response.isSuccessful()) {
                                    Toast.makeText(activity, activity.getString(R.string.comentario_ok), Toast.LENGTH_SHORT).show();

                                    ((EditText)holder.itemView.findViewById(R.id.txtComentarioUser)).setText("");

                                    InputMethodManager imm =(InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(holder.itemView.findViewById(R.id.txtComentarioUser).getWindowToken(), 0);

                                }

                            }

                            @Override
                            public void onFailure(Call<ResponseNoticiaNueva> call, Throwable t) {
                                 activity.ocultaProceso();
                            }
                        });
                        // Marking the event as handled stops the editor from also processing DONE
                        // in its default way.
                        handled = true;
                    }

                    return handled;
                }
            });

            ((EditText)holder.itemView.findViewById(R.id.txtComentarioUser)).setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    boolean handled = false;
                    // Only the ACTION_DOWN of Enter sends. The matching ACTION_UP falls through
                    // and returns false, so a single keypress sends the comment once.
                    if (!((EditText)holder.itemView.findViewById(R.id.txtComentarioUser)).getText().toString().isEmpty() && event.getAction()==KeyEvent.ACTION_DOWN && keyCode==KeyEvent.KEYCODE_ENTER){
                        activity.ocultaTeclado();
                        // Send the request
                        MainModel.commentNew(activity, dto.getId(), ((EditText)holder.itemView.findViewById(R.id.txtComentarioUser)).getText().toString(), new Callback<ResponseNoticiaNueva>() {
                            @Override
                            public void onResponse(Call<ResponseNoticiaNueva> call, Response<ResponseNoticiaNueva> response) {
                                if (response.isSuccessful()) {
                                    Toast.makeText(activity, activity.getString(R.string.comentario_ok), Toast.LENGTH_SHORT).show();

                                    ((EditText)holder.itemView.findViewById(R.id.txtComentarioUser)).setText("");

                                    InputMethodManager imm =(InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(holder.itemView.findViewById(R.id.txtComentarioUser).getWindowToken(), 0);

                                }

                            }

                            @Override
                            public void onFailure(Call<ResponseNoticiaNueva> call, Throwable t) {
                                activity.ocultaProceso();
                            }
                        });
                        // Consuming the key down keeps Enter from also inserting a newline into
                        // the comment text.
                        handled=true;
                    }
                    return handled;
                }
            });


            ((ToggleButton)holder.itemView.findViewById(R.id.btnDislike)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This listener works like the like toggle but uses code "2". Checking it
                    // through the group unchecks the other two toggles.
                    ToggleButton button = (ToggleButton)v;
                    if (button.isChecked()) {

                        ((ToggleButton)button).setChecked(true);
                        ((RadioGroup) holder.itemView.findViewById(R.id.toggleGroup)).check(v.getId());

                        activity.muestraProceso(activity.getString(R.string.ejecutando_proceso), activity.getString(R.string.ejecutando_proceso_espere));
                        // Dislike uses reaction code "2", and onResponse stores 2 in dto.
                        MainModel.postReactionNew(activity, dto.getId(), "2", new Callback<ResponseNoticiaReaction>() {
                            @Override
                            public void onResponse(Call<ResponseNoticiaReaction> call, Response<ResponseNoticiaReaction> response) {
                                activity.ocultaProceso();
                                dto.setReaction(2);
                            }

                            @Override
                            public void onFailure(Call<ResponseNoticiaReaction> call, Throwable t) {
                                activity.ocultaProceso();

                            }
                        });
                    } else {
                        ((ToggleButton)button).setChecked(false);
                        activity.muestraProceso(activity.getString(R.string.ejecutando_proceso), activity.getString(R.string.ejecutando_proceso_espere));
                        // Removing a dislike sends a delete for code "2" and, after any response,
                        // resets dto to -1.
                        MainModel.postReactionDelete(activity, dto.getId(), "2", new Callback<ResponseNoticiaReaction>() {
                            @Override
                            public void onResponse(Call<ResponseNoticiaReaction> call, Response<ResponseNoticiaReaction> response) {
                                activity.ocultaProceso();
                                dto.setReaction(-1);
                            }

                            @Override
                            public void onFailure(Call<ResponseNoticiaReaction> call, Throwable t) {
                                activity.ocultaProceso();
                            }
                        });
                    }
                }
            });


            // Sobre los toggles
            ((ToggleButton)holder.itemView.findViewById(R.id.btnLove)).setOnClickListener(new View.OnClickListener() {
                // This listener works like the other two toggles, using code "0" for this
                // reaction.
                @Override
                public void onClick(View v) {
                    ToggleButton button = (ToggleButton)v;
                    if (button.isChecked()) {

                        ((ToggleButton)button).setChecked(true);
                        ((RadioGroup) holder.itemView.findViewById(R.id.toggleGroup)).check(v.getId());
                        // Enviamos la reacción.
                        activity.muestraProceso(activity.getString(R.string.ejecutando_proceso), activity.getString(R.string.ejecutando_proceso_espere));
                        // Code "0" is a real reaction here, not "none". dto stores 0, and the bind
                        // code maps that value to this toggle.
                        MainModel.postReactionNew(activity, dto.getId(), "0", new Callback<ResponseNoticiaReaction>() {
                            @Override
                            public void onResponse(Call<ResponseNoticiaReaction> call, Response<ResponseNoticiaReaction> response) {
                                activity.ocultaProceso();
                                dto.setReaction(0);
                            }

                            @Override
                            public void onFailure(Call<ResponseNoticiaReaction> call, Throwable t) {
                                activity.ocultaProceso();

                            }
                        });
                    } else {
                        ((ToggleButton)button).setChecked(false);

                        activity.muestraProceso(activity.getString(R.string.ejecutando_proceso), activity.getString(R.string.ejecutando_proceso_espere));
                        // Removing it sends a delete for code "0". Only a response resets dto to
                        // -1.
                        MainModel.postReactionDelete(activity, dto.getId(), "0", new Callback<ResponseNoticiaReaction>() {
                            @Override
                            public void onResponse(Call<ResponseNoticiaReaction> call, Response<ResponseNoticiaReaction> response) {
                                activity.ocultaProceso();
                                dto.setReaction(-1);
                            }

                            @Override
                            public void onFailure(Call<ResponseNoticiaReaction> call, Throwable t) {
                                activity.ocultaProceso();

                            }
                        });
                    }
                }
            });

            // Runs after all the listeners are attached. setChecked does not fire OnClickListener,
            // so restoring the state sends no request. A reaction of -1, or any value other than
            // 0, 1 or 2, leaves all three toggles unchecked.
            if (dto.getReaction() == 0) {
                ((ToggleButton)holder.itemView.findViewById(R.id.btnLove)).setChecked(true);
            }
            if (dto.getReaction() == 1) {
                ((ToggleButton)holder.itemView.findViewById(R.id.btnLike)).setChecked(true);
            }
            if (dto.getReaction() == 2) {
                ((ToggleButton)holder.itemView.findViewById(R.id.btnDislike)).setChecked(true);
            }

            // Ponermos la imagen.
            if (dto.getUser().getImage() != null && (dto.getUser().getImage().getCut3()!=null && !dto.getUser().getImage().getCut3().isEmpty())) {
                // The author avatar uses cut3 at 50x50. When there is no cut3, the spinner is
                // hidden and the avatar stays empty. The load is bound to the view, so a row
                // reused for another post drops the load it had pending.
                Glide
                        .with(activity)
                        .load(dto.getUser().getImage().getCut3())
                        .asBitmap()
                        .override(50, 50)
                        .centerCrop()
                        .into(new BitmapImageViewTarget((ImageView) holder.itemView.findViewById(R.id.imgUsuario)) {

                            // Hides the avatar spinner first, then lets the superclass place the
                            // bitmap into the bound ImageView.
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                ((ProgressBar)(holder.itemView.findViewById(R.id.progress))).setVisibility(View.GONE);
                                super.onResourceReady(resource, glideAnimation);
                            }
                        });
            }
            else {
                // Cancels any load this reused view still had pending from its previous post
                // before hiding the spinner.
                Glide.clear((ImageView) holder.itemView.findViewById(R.id.imgUsuario));
                ((ProgressBar)holder.itemView.findViewById(R.id.progress)).setVisibility(View.GONE);
            }

            ((TextView) holder.itemView.findViewById(R.id.lblNombre)).setText(dto.getUser().getName() + " " + dto.getUser().getSurname());
            ((TextView) holder.itemView.findViewById(R.id.lblTexto)).setText(dto.getText());
            ((TextView) holder.itemView.findViewById(R.id.lblTexto)).setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    // The menu item's id is the text view's own id. The text is stored in
                    // activity.texto because the menu item itself carries nothing about the post.
                    menu.add(0, v.getId(), 0, activity.getString(R.string.copiar));

                    activity.texto = dto.getText();
                }
            });

            ((TextView) holder.itemView.findViewById(R.id.lblTexto)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A plain tap opens the same context menu that a long press would show.
                    activity.openContextMenu(v);
                }
            });



            // The post image loads cut1 at full size, and the tap that enlarges it is attached
            // only when an image exists. As with the avatar, a reused row drops its pending load.
            if (dto.getImage() != null && (dto.getImage().getCut1() != null && !dto.getImage().getCut1().isEmpty())) {

                Glide

                        .with(activity)
                        .load(dto.getImage().getCut1())
                        .asBitmap()
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .centerCrop()
                        .into(new BitmapImageViewTarget((ImageView) holder.itemView.findViewById(R.id.imgNoticia)) {

                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                ((ProgressBar)holder.itemView.findViewById(R.id.progressNoticia)).setVisibility(View.GONE);
                                // The spinner is hidden before the bitmap is set. A failed load
                                // leaves the spinner showing and the image empty.
                                super.onResourceReady(resource, glideAnimation);
                            }
                        });

                ((ImageView) holder.itemView.findViewById(R.id.imgNoticia)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intentImage = new Intent(activity, ImagenActivity.class);
                        // The image screen receives only the cut1 URL, under the key "Imagen".
                        intentImage.putExtra("Imagen", dto.getImage().getCut1());

                        activity.startActivity(intentImage);

                    }
                });
            }
            else {
                Glide.clear((ImageView) holder.itemView.findViewById(R.id.imgNoticia));
                ((ProgressBar)holder.itemView.findViewById(R.id.progressNoticia)).setVisibility(View.GONE);
            }

            // This reads the same stored login again. It feeds the comment-box avatar here and the
            // author check below.
            BodyLogin login = Preferencias.getLogin(activity);
            if (login!=null && login.getImage() !=null) {

                // The logged-in user's own avatar uses cut4 at 50x50. The progressMe spinner is
                // hidden only when that bitmap arrives.
                Glide
                        .with(activity)
                        .load(login.getImage().getCut4())
                        .asBitmap()
                        .override(50, 50)
                        .centerCrop()
                        .into(new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                holder.itemView.findViewById(R.id.progressMe).setVisibility(View.GONE);
                                ((ImageView) holder.itemView.findViewById(R.id.imgUsuarioMe)).setImageBitmap(resource);
                            }
                        });
            }




            // Edit and delete appear only when the logged-in user's hash equals the author's hash;
            // with no stored login they stay hidden. Both branches set visibility explicitly
            // because a reused holder keeps the state from its previous post.
            if (login == null || !login.getHash().equals(dto.getUser().getHash())) {
                (holder.itemView.findViewById(R.id.btnEditar)).setVisibility(View.GONE);
                (holder.itemView.findViewById(R.id.btnBorrar)).setVisibility(View.GONE);
            } else {
                (holder.itemView.findViewById(R.id.btnEditar)).setVisibility(View.VISIBLE);
                (holder.itemView.findViewById(R.id.btnBorrar)).setVisibility(View.VISIBLE);
            }

            // The post is stored as the button's tag so that the click reads the row's current
            // post, not a variable captured by an earlier bind.
            holder.itemView.findViewById(R.id.btnEditar).setTag(dto);
            (holder.itemView.findViewById(R.id.btnEditar)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View botton) {
                    Noticia dto = (Noticia)botton.getTag();

                    Intent intent = new Intent(activity, NoticiaEditActivity.class);
                    intent.putExtra("NOTICIA", dto);

                    // Editing uses MODIFICACION_NOTICIA, unlike the details screen, so the
                    // activity can tell the two results apart.
                    activity.startActivityForResult(intent , MainActivity.MODIFICACION_NOTICIA);
                }
            });

            (holder.itemView.findViewById(R.id.btnBorrar)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View botton) {
                    // Only the post id is passed, and the activity takes over from there.
                    activity.eliminaNoticia(dto.getId());
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // The extra row is the compose header. An empty array gives 1, just the header, and 3
        // posts give 4 rows.
        return noticias.length + 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id follows the slot in the list, not the post shown in it.
        return position;
    }

    /**
     * Shows a three-option dialog. The choice is matched by comparing localized labels, so each
     * label string must be unique among the three.
     */
    public void selectImage(ImageButton imgButton) {
        final CharSequence[] items = {activity.getString(R.string.camara), activity.getString(R.string.galeria),
                activity.getString(R.string.cancelar)};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.seleccionar_foto));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // Cleared before the branch, so the flag is false after any choice, including
                // cancel.
                activity.isCamara = false;
                // The permission check runs before the choice is known, even for cancel. When it
                // returns false, neither the camera nor the gallery is opened.
                boolean result= RieActivity.checkPermission(activity);

                if (items[item].equals(activity.getString(R.string.camara))) {
                    activity.isCamara = false;
                    userChoosenTask =activity.getString(R.string.camara);
                    if(result) {
                        cameraIntent(imgButton);
                   }
                } else if (items[item].equals(activity.getString(R.string.galeria))) {
                    userChoosenTask = activity.getString(R.string.galeria);
                    if(result) {
                        galleryIntent();
                    }
                } else if (items[item].equals(activity.getString(R.string.cancelar))) {
                    // Dismissing explicitly covers cancel. The other choices close the dialog
                    // through the builder's default item handling.
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Launches the camera app with an output file, returning under REQUEST_CAMERA_NOTICIA_NUEVA.
     * Any exception along the way ends in a toast instead of a crash.
     */
    private void cameraIntent(ImageButton imgButton) {
        try {
            // Stored on the activity before launch so that the camera result can reach the
            // header's button later.
            activity.imgButton = imgButton;

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Inicamos el Intent, lanzando la actividad
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = activity.createImageFile();

                } catch (IOException ex) {
                    // Error occurred while creating the File
                    Log.e(ConfiguracionFotoActivity.class.getName(), "Error al obtener el fichero. ", ex);
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {

                    Uri photoURI;
                    if (Build.VERSION.SDK_INT <= 19) {
                        photoURI = Uri.fromFile(photoFile);
                    } else {
                        // The authority string must match a FileProvider declared with that same
                        // authority, or getUriForFile throws. That exception is caught below and
                        // shown as a toast.
                        photoURI = FileProvider.getUriForFile(activity,  "com.example.android.fileprovider", photoFile);
                    }

                    // The camera app writes the full-size photo to this URI, so no bitmap comes
                    // back in the result intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    activity.startActivityForResult(intent, MainActivity.REQUEST_CAMERA_NOTICIA_NUEVA);
                }
            }
        } catch (Exception ex) {
            // The toast shows the exception's own text. For example, a missing provider reports
            // the IllegalArgumentException message.
            Toast.makeText(activity, "Error: " + ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    private void galleryIntent() {
        // The result goes to the callback registered on this picker during the last header bind.
        imagePicker.pickImage();

    }

}
