/*
 * Feeds a list with a composer row at position 0 followed by one row per news item in the array,
 * so every list position is one ahead of its array index. The composer row shows the logged-in
 * user's avatar and sends typed text to the activity's insertaNoticia. It also wires an
 * ImagePicker whose callback compresses the chosen picture and stores the file in the activity.
 * Each item row binds author, text and pictures through Picasso, and sends reactions and comments
 * through MainModel with the activity's progress dialog shown while a request runs. Item rows open
 * the detail or edit screen with the item under the "NOTICIA" extra. The activity's own fields
 * (imagePicker, imgNoticia, isCamara, imgButton) carry picture state between this adapter and the
 * activity.
 */
package cam.es.rie.main.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import cam.es.rie.main.MainActivity;
import cam.es.rie.main.noticias.NoticiaEditActivity;
import cam.es.rie.servidor.Login;
import cam.es.rie.servidor.MainModel;
import cam.es.rie.util.BitmapUtils;
import cam.es.rie.util.Preferencias;
import cam.es.rie.util.RieActivity;

import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class TablaNoticiasHeaderAdapter extends BaseAdapter {
  /**
   * The two view types keep composer and item layouts in separate recycling pools, which is why
   * getViewTypeCount returns 2.
   */
  private final int TIPO_CABECERA = 0;
  private final int TIPO_LISTADO = 1;
  private MainActivity activity;
  /**
   * Position p of the list shows noticias[p-1]; the array must not be null because getCount reads
   * its length directly.
   */
  Noticia[] noticias;
  /**
   * Placeholder returned by getItem(0) for the composer row; it carries no news data.
   */
  Noticia dto = new Noticia();

  /**
   * Localized label of the picture source last chosen in selectImage's dialog.
   */
  String userChoosenTask = "";
  /**
   * Replaced on every composer bind, so galleryIntent uses the picker created by the latest bind.
   */
  ImagePicker imagePicker;
  ImagePickerCallback imagePickerCallback;
  /**
   * Compressed picture made by the picker callback; the same file is also stored in
   * activity.imgNoticia.
   */
  File imageFile;

  public TablaNoticiasHeaderAdapter(MainActivity activity, Noticia[] noticias) {
    this.activity = activity;
    this.noticias = noticias;
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public int getItemViewType(int position) {
    return position == 0 ? TIPO_CABECERA : TIPO_LISTADO;
  }

  @Override
  public int getCount() {
    // One extra row for the composer: 5 news items give 6 rows, with positions 1..5 reading
    // indices 0..4, and an empty array gives only the composer.
    int registros = noticias.length;
    return registros + 1;
  }

  @Override
  public Object getItem(int i) {
    // Same one-row shift as getCount, so position 1 returns noticias[0].
    return i == 0 ? dto : noticias[i-1];
  }

  @Override
  public long getItemId(int i) {
    // Ids are just positions, so they change whenever items are inserted or removed.
    return i;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    int tipo = getItemViewType (position);
    View view = null;
    if (tipo==TIPO_CABECERA) {
      // The list only hands back a recycled view of the same type, so convertView here is always a
      // composer layout.
      if (convertView != null)
        view = convertView;
      else
        view = inflater.inflate(R.layout.item_noticias_nueva, parent, false);

      //para la foto
      imagePicker = new ImagePicker(activity);
      // The activity is pointed at the same picker instance, so both refer to the one created by
      // this bind.
      activity.imagePicker = imagePicker;
      // Final copy so the anonymous listeners below can reach this row's child views.
      final View itemView = view;

      BodyLogin loggedAs = Preferencias.getLogin(activity);
      // The avatar loads only when a stored login has an image; the spinner is hidden only on a
      // successful load, so on error or with no login it stays visible.
      if (loggedAs!=null && loggedAs.getImage()!=null)
        Picasso.with(activity).load(loggedAs.getImage().getCut3())
          .into((ImageView)view.findViewById(R.id.imgUsuario), new Callback() {
          @Override
          public void onSuccess() {
            itemView.findViewById(R.id.progress).setVisibility(View.GONE);
          }
          @Override
          public void onError() {
          }
        });



      // The null check lets the composer layout leave out the accept button without breaking the
      // bind.
      if (view.findViewById(R.id.btnAceptar)!=null)
        view.findViewById(R.id.btnAceptar).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View boton) {

            String texto = ((EditText)itemView.findViewById(R.id.txtTextoRie)).getText().toString();
            // Blank or whitespace-only text shows a toast and sends nothing; otherwise the
            // untrimmed text goes to activity.insertaNoticia.
            if (texto==null || texto.trim().isEmpty())
              Toast.makeText(itemView.getContext(), itemView.getContext().getString(R.string.ha_de_rellenar), Toast.LENGTH_SHORT).show();
            else
              activity.insertaNoticia(texto);

          }
        });

      imagePickerCallback = new ImagePickerCallback() {

        @Override
        public void onImagesChosen(List<ChosenImage> images) {
          if (images != null) {
            try {
              // Only the first chosen image is used. Its original path is compressed by
              // BitmapUtils.compressAndSave, and the returned file becomes the pending picture. An
              // empty list throws inside the try and ends in the catch below.
              imageFile = BitmapUtils.compressAndSave(new File(images.get(0).getOriginalPath()).getAbsolutePath());
              activity.imgNoticia = imageFile;

            }
            catch (Exception ex) {
              // A failure is only logged, so imageFile and activity.imgNoticia keep their previous
              // values.
              Log.e(Login.class.getName(), "Error al obtener el fic.", ex);
            }
          }
        }

        // Picker errors are ignored, with no message to the user.
        @Override
        public void onError(String s) {

        }
      };
      // The callback is attached here, at bind time, so it is in place before galleryIntent calls
      // pickImage.
      imagePicker.shouldGenerateThumbnails(true);
      imagePicker.setImagePickerCallback(imagePickerCallback);




      // The camera button opens the source-choice dialog built in selectImage.
      if (view.findViewById(R.id.btnCamara)!=null) {
        view.findViewById(R.id.btnCamara).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            TablaNoticiasHeaderAdapter.this.selectImage((ImageButton) view.findViewById(R.id.btnCamara));
          }
        });
      }
    }
    else {
      // Captured per bind, so the listeners set below act on this row's item; a recycled view gets
      // new listeners with the new item.
      final Noticia dto = noticias[position-1];
      if (convertView != null)
        view = convertView;
      else
        view = inflater.inflate(R.layout.item_noticia_listado, parent, false);

      ((LinearLayout) view.findViewById(R.id.pnlNoticias)).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          // Tapping the row panel opens the detail screen, and its result comes back to the
          // activity under MODIFICACION_NOTICIA.
          Intent intent = new Intent(activity , NoticiaDetalleActivity.class);
          intent.putExtra("NOTICIA", dto);
          activity.startActivityForResult(intent, MainActivity.MODIFICACION_NOTICIA);

        }
      });
      RadioGroup group = view.findViewById(R.id.toggleGroup);
      // The shared static listener keeps the three reaction toggles exclusive whenever the group's
      // checked id changes.
      group.setOnCheckedChangeListener(toggleListenerCheck);


      final View itemView = view;
      ((ToggleButton) view.findViewById(R.id.btnLike)).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View buttonView) {
          // A ToggleButton flips its state before onClick runs, so unchecked here means the user
          // is removing the reaction.
          if (!((ToggleButton) buttonView).isChecked()) {
            //borrar
            ((ToggleButton) buttonView).setChecked(false);
            activity.muestraProceso(activity.getString(R.string.ejecutando_proceso), activity.getString(R.string.ejecutando_proceso_espere));
            // Removal sends code "1" for this button. On any response, whatever its status, the
            // stored reaction becomes -1, which the binding below shows as no toggle checked. On
            // failure only the dialog is hidden and the toggle stays as the user left it.
            MainModel.postReactionDelete(activity, dto.getId(), "1", new retrofit2.Callback<ResponseNoticiaReaction>() {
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

          } else {
            //insert
            ((ToggleButton) buttonView).setChecked(true);
            //tenemos que bloquear el resto de botones
            RadioGroup radioGroup = itemView.findViewById(R.id.toggleGroup);
            // Checking this button in the group fires toggleListenerCheck, which unchecks the
            // other two toggles.
            radioGroup.check(buttonView.getId());
            activity.muestraProceso(activity.getString(R.string.ejecutando_proceso), activity.getString(R.string.ejecutando_proceso_espere));
            // Adding sends code "1", and on any response the stored reaction becomes 1, so this
            // toggle is checked when the row is bound again.
            MainModel.postReactionNew(activity, dto.getId(), "1", new retrofit2.Callback<ResponseNoticiaReaction>() {
              @Override
              public void onResponse(Call<ResponseNoticiaReaction> call, Response<ResponseNoticiaReaction> response) {
                activity.ocultaProceso();
                dto.setReaction(1);

              }

              @Override
              public void onFailure(Call<ResponseNoticiaReaction> call, Throwable t) {
                activity.ocultaProceso();

              }
            });
          }



        }
      });
      //textComentarioUser
      ((EditText) view.findViewById(R.id.txtComentarioUser)).setOnKeyListener(new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
          //You can identify which key pressed buy checking keyCode value with KeyEvent.KEYCODE_
          if(((EditText) itemView.findViewById(R.id.txtComentarioUser)).getText().toString().isEmpty())
            return false;

          // Only the key-down event acts, so the matching key-up does not post the comment a
          // second time.
          if(event.getAction() == KeyEvent.ACTION_DOWN)
          {
            switch(keyCode)
            {
              case KeyEvent.KEYCODE_ENTER:
                //oculta el teclado
                activity.ocultaTeclado();
                // The field's current text is posted for this item. A successful response clears
                // the field and hides the keyboard; an unsuccessful one changes nothing on screen.
                MainModel.commentNew(activity, dto.getId(), ((EditText) itemView.findViewById(R.id.txtComentarioUser)).getText().toString(), new retrofit2.Callback<ResponseNoticiaNueva>() {
                  @Override
                  public void onResponse(Call<ResponseNoticiaNueva> call, Response<ResponseNoticiaNueva> response) {
                    if (response.isSuccessful()) {
                      Toast.makeText(activity, activity.getString(R.string.comentario_ok), Toast.LENGTH_SHORT).show();
                      ((EditText) itemView.findViewById(R.id.txtComentarioUser)).setText("");
                      InputMethodManager manager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                      manager.hideSoftInputFromWindow(itemView.findViewById(R.id.txtComentarioUser).getWindowToken(), 0);

                    }


                  }

                  @Override
                  public void onFailure(Call<ResponseNoticiaNueva> call, Throwable t) {
                    activity.ocultaProceso();
                  }
                });
                // Returning true consumes Enter, so the EditText does not also insert a line
                // break.
                return true;

              default:
                break;
            }
          }
          return false;
        }
      });
      ((ToggleButton) view.findViewById(R.id.btnDislike)).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View buttonView) {
          if (!((ToggleButton) buttonView).isChecked()) {
            //borrar
            ((ToggleButton) buttonView).setChecked(false);
            activity.muestraProceso(activity.getString(R.string.ejecutando_proceso), activity.getString(R.string.ejecutando_proceso_espere));
            // The dislike toggle uses code "2" for removal, and on any response the stored
            // reaction becomes -1.
            MainModel.postReactionDelete(activity, dto.getId(), "2", new retrofit2.Callback<ResponseNoticiaReaction>() {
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

          } else {
            //insert with id 2
            ((ToggleButton) buttonView).setChecked(true);
            //tenemos que bloquear el resto de botones
            RadioGroup radioGroup = itemView.findViewById(R.id.toggleGroup);
            radioGroup.check(buttonView.getId());
            activity.muestraProceso(activity.getString(R.string.ejecutando_proceso), activity.getString(R.string.ejecutando_proceso_espere));
            // Adding a dislike sends code "2" and stores 2, which checks btnDislike on the next
            // bind.
            MainModel.postReactionNew(activity, dto.getId(), "2", new retrofit2.Callback<ResponseNoticiaReaction>() {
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
          }
        }
      });
      ((ToggleButton) view.findViewById(R.id.btnLove)).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View buttonView) {
          if (!((ToggleButton) buttonView).isChecked()) {
            //borrar
            ((ToggleButton) buttonView).setChecked(false);

            activity.muestraProceso(activity.getString(R.string.ejecutando_proceso), activity.getString(R.string.ejecutando_proceso_espere));
            // The love toggle uses code "0" for removal, and on any response the stored reaction
            // becomes -1.
            MainModel.postReactionDelete(activity, dto.getId(), "0", new retrofit2.Callback<ResponseNoticiaReaction>() {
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

          } else {
            //insert
            ((ToggleButton) buttonView).setChecked(true);
            //tenemos que bloquear el resto de botones
            RadioGroup radioGroup = itemView.findViewById(R.id.toggleGroup);
            radioGroup.check(buttonView.getId());
            activity.muestraProceso(activity.getString(R.string.ejecutando_proceso), activity.getString(R.string.ejecutando_proceso_espere));
            // Adding love sends code "0" and stores 0, which checks btnLove on the next bind.
            MainModel.postReactionNew(activity, dto.getId(), "0", new retrofit2.Callback<ResponseNoticiaReaction>() {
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
          }
        }
      });

      // Each toggle is set from the stored reaction, so a recycled row drops the one it showed.
      // Any other value checks none of them.
      ((ToggleButton) view.findViewById(R.id.btnLove)).setChecked(dto.getReaction()==0);
      ((ToggleButton) view.findViewById(R.id.btnLike)).setChecked(dto.getReaction()==1);
      ((ToggleButton) view.findViewById(R.id.btnDislike)).setChecked(dto.getReaction()==2);



      // The author avatar loads only from a non-empty cut3 address; otherwise the spinner is
      // hidden at once. getUser() must not be null here.
      if (dto.getUser().getImage()!=null && dto.getUser().getImage().getCut3()!=null && !dto.getUser().getImage().getCut3().isEmpty()) {
        Picasso.with(activity).load(dto.getUser().getImage().getCut3())
          .into((ImageView) view.findViewById(R.id.imgUsuario), new Callback() {
            @Override
            public void onSuccess() {
              itemView.findViewById(R.id.progress).setVisibility(View.GONE);
            }

            @Override
            public void onError() {
            }
          });
      }
      else
        view.findViewById(R.id.progress).setVisibility(View.GONE);

      ((TextView) view.findViewById(R.id.lblNombre)).setText(dto.getUser().getName() + " " + dto.getUser().getSurname());
      ((TextView) view.findViewById(R.id.lblTexto)).setText(dto.getText());
      // The news picture uses the cut1 address, and its own spinner follows the same rule as the
      // avatar's.
      if (dto.getImage()!=null && dto.getImage().getCut1()!=null && !dto.getImage().getCut1().isEmpty()) {
        Picasso.with(activity).load(dto.getImage().getCut1())
          .into((ImageView) view.findViewById(R.id.imgNoticia), new Callback() {
            @Override
            public void onSuccess() {
              itemView.findViewById(R.id.progressNoticia).setVisibility(View.GONE);
            }

            @Override
            public void onError() {
            }
          });
      }
      else
        view.findViewById(R.id.progressNoticia).setVisibility(View.GONE);

      BodyLogin loggedAs = Preferencias.getLogin(activity);
      if (loggedAs!=null && loggedAs.getImage()!=null) {
        // The viewer's avatar beside the comment box uses cut4. There is no else branch, so with
        // no stored login or image its spinner stays shown.
        Picasso.with(activity).load(loggedAs.getImage().getCut4())
          .into((ImageView) view.findViewById(R.id.imgUsuarioMe), new Callback() {
            @Override
            public void onSuccess() {
              itemView.findViewById(R.id.progressMe).setVisibility(View.GONE);
            }

            @Override
            public void onError() {
            }
          });
      }

      // Edit and delete appear only when the stored login's hash equals the author's hash. Both
      // branches set the visibility, so a recycled row never keeps the previous item's buttons.
      if (loggedAs == null || !loggedAs.getHash().equals(dto.getUser().getHash())) {
        view.findViewById(R.id.btnEditar).setVisibility(View.GONE);
        view.findViewById(R.id.btnBorrar).setVisibility(View.GONE);
      }
      else {
        view.findViewById(R.id.btnEditar).setVisibility(View.VISIBLE);
        view.findViewById(R.id.btnBorrar).setVisibility(View.VISIBLE);
      }

      // The tag holds this item, but the click listener below uses the captured dto.
      view.findViewById(R.id.btnEditar).setTag(dto);
      view.findViewById(R.id.btnEditar).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View botton) {
          Intent intent = new Intent(activity , NoticiaEditActivity.class);
          intent.putExtra("NOTICIA", dto);
          // Edit results return under the same MODIFICACION_NOTICIA code as the detail screen.
          activity.startActivityForResult(intent, MainActivity.MODIFICACION_NOTICIA);
        }
      });
      // Delete passes only the item's id to activity.eliminaNoticia.
      view.findViewById(R.id.btnBorrar).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View botton) {
          //lama a la lógica de negocio

          activity.eliminaNoticia(dto.getId());
        }
      });

    }

    return view;
  }

  /**
   * Static, so one instance serves every row's group. It checks only the child whose id matches i;
   * for i = -1, which RadioGroup reports after clearCheck, no child matches and all are unchecked.
   * Every child is cast to ToggleButton.
   */
  static final RadioGroup.OnCheckedChangeListener toggleListenerCheck = new RadioGroup.OnCheckedChangeListener()
  {
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
      for (int j = 0; j < radioGroup.getChildCount(); j++) {
        final ToggleButton view = (ToggleButton) radioGroup.getChildAt(j);
        if (view != null)
          view.setChecked(view.getId() == i);
      }
    }
  };

  /**
   * Shows a three-option dialog and tells the options apart by comparing each item's label with
   * the same localized strings.
   */
  public void selectImage(final ImageButton imgButton) {

    final CharSequence[] items = {activity.getString(R.string.camara), activity.getString(R.string.galeria),
      activity.getString(R.string.cancelar)};

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(activity.getString(R.string.seleccionar_foto));
    builder.setItems(items, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int item) {
        // isCamara is reset before each choice and set again only for the camera option.
        activity.isCamara = false;
        // When checkPermission returns false, neither the camera nor the gallery is started from
        // here.
        boolean result = RieActivity.checkPermission(activity);
        if (items[item].equals(activity.getString(R.string.camara))) {
          activity.isCamara = true;
          userChoosenTask = activity.getString(R.string.camara);
          if (result)
            cameraIntent(imgButton);
        } else if (items[item].equals(activity.getString(R.string.galeria))) {
          userChoosenTask = activity.getString(R.string.galeria);
          if (result)
            galleryIntent();
        } else if (items[item].equals(activity.getString(R.string.cancelar))) {
          dialog.dismiss();
        }
      }
    });
    builder.show();
  }

  private void cameraIntent(ImageButton imgButton) {
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    activity.imgButton = imgButton;
    // The capture result comes back to the activity under REQUEST_CAMERA_NOTICIA_NUEVA, with the
    // clicked button left in activity.imgButton.
    activity.startActivityForResult(intent, MainActivity.REQUEST_CAMERA_NOTICIA_NUEVA);
  }

  private void galleryIntent() {
    // Results arrive through the callback that the latest composer bind attached to this picker.
    imagePicker.pickImage();
  }

}
