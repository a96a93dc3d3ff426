/*
 * Shows one news item passed in the intent extra "NOTICIA", lets the user change its text and
 * picture, and sends the change to the server. A new picture can come from the image picker
 * library (gallery), from a camera capture, or from a SELECT_FILE_NOTICIA_NUEVA result. Each of
 * those paths ends in onActivityResult or the picker callback, which stores a file in imageFile
 * and shows it in the image view. Confirming goes through showMessageWithOption, whose accept
 * callback aceptarMensaje posts the id, the trimmed text and imageFile with this activity as the
 * Retrofit callback. onResponse and onFailure then close the progress dialog that aceptarMensaje
 * opened.
 */
package cam.es.rie.main.noticias;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cam.es.rie.R;
import cam.es.rie.dto.response.main.noticias.Noticia;
import cam.es.rie.dto.response.main.noticias.ResponseNoticiaNueva;
import cam.es.rie.main.MainActivity;
import cam.es.rie.main.perfil.ConfiguracionFotoActivity;
import cam.es.rie.servidor.Login;
import cam.es.rie.servidor.MainModel;
import cam.es.rie.util.BitmapUtils;
import cam.es.rie.util.Constantes;
import cam.es.rie.util.RieActivity;

import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Activity que nos muestra la la noticia con la opción de realizar operaciones sobre ella.
 */
public class NoticiaEditActivity extends RieActivity implements Callback<ResponseNoticiaNueva> {

    /**
     * Library picker created in onCreate; its results come back through onActivityResult, which
     * hands them to submit so imagePickerCallback receives them.
     */
    ImagePicker imagePicker;

    ImagePickerCallback imagePickerCallback;
    /**
     * Picture to upload with the change; it stays null unless a new image was picked, and that
     * value is what postModificado receives.
     */
    File imageFile;

    /**
     * Request codes matched in onActivityResult to tell a camera result from a file result.
     */
    public static final Integer REQUEST_CAMERA_NOTICIA_NUEVA = 1;
    public static final Integer SELECT_FILE_NOTICIA_NUEVA = 2;

    /**
     * Label of the last option chosen in the selectImage dialog.
     */
    String userChoosenTask ="";

    /**
     * News item taken from the intent; its id names the item in the update request.
     */
    Noticia dto;

    /**
     * Content URI of the last image returned under SELECT_FILE_NOTICIA_NUEVA.
     */
    Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noticia_edit);

        imagePicker = new ImagePicker(this);

        TextView lblTitulo = findViewById(R.id.lblTitulo);
        // The same asset font is applied to both the title and the button.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Arvo/Arvo-Bold.ttf");
        lblTitulo.setTypeface(typeFace);
        lblTitulo.setTextSize(20);

        Button btnSiguiente = findViewById(R.id.btnSiguiente);
        btnSiguiente.setTypeface(typeFace);

        // The item must be passed as a Serializable under the key "NOTICIA"; without extras,
        // getExtras returns null and this line throws.
        dto = (Noticia) this.getIntent().getExtras().getSerializable("NOTICIA");

        TextView lblTexto = findViewById(R.id.lblTexto);
        // aceptarMensaje reads this view back as an EditText, so the text set here is the starting
        // value the user edits.
        lblTexto.setText(dto.getText());

        // The remote image loads only when a non-empty cut3 URL exists; otherwise the spinner is
        // hidden at once and the view keeps its layout image.
        if (dto.getImage()!=null &&
                dto.getImage().getCut3()!=null &&
                !dto.getImage().getCut3().isEmpty()) {
            Picasso.with(this).load(dto.getImage().getCut3()).into(
                    ((ImageView) findViewById(R.id.imgNoticia)),
                    new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            // The spinner is hidden and the crop applied only on success; the
                            // empty onError leaves both unchanged.
                            findViewById(R.id.progressNoticia).setVisibility(View.GONE);
                            ImageView imageView = findViewById(R.id.imgNoticia);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }

                        @Override
                        public void onError() {
                        }
                    });
        } else {
            findViewById(R.id.progressNoticia).setVisibility(View.GONE);
        }

        imagePickerCallback = new ImagePickerCallback() {
            @Override
            public void onImagesChosen(List<ChosenImage> list) {
                // Only the first chosen image is used; BitmapUtils writes a compressed copy, and
                // that copy becomes the upload file.
                if(list!=null) {
                    try {
                        imageFile = BitmapUtils.compressAndSave(new File(list.get(0).getOriginalPath()).getAbsolutePath());
                        Bitmap myBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                        ImageView imageView = findViewById(R.id.imgNoticia);
                        imageView.setImageBitmap(myBitmap);
                    } catch(Exception ex) {
                        // On failure imageFile keeps whatever value it held before this pick.
                        Log.e(Login.class.getName(),"Error al obtener el fic.", ex);
                    }
                }
            }

            @Override
            public void onError(String s) {

            }
        };

        // Thumbnail generation and the callback are set before galleryIntent can call pickImage.
        imagePicker.shouldGenerateThumbnails(true);
        imagePicker.setImagePickerCallback(imagePickerCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code, such as a cancel, leaves both the shown image and imageFile
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == Picker.PICK_IMAGE_DEVICE) {
                // Rebuilds the picker with the same callback when the field is null, so submit
                // always has a callback to deliver to.
                if(imagePicker==null) {
                    imagePicker = new ImagePicker(this);
                    imagePicker.setImagePickerCallback(imagePickerCallback);
                }

                // Read access to the returned URI is granted to this package before the library
                // opens it.
                grantUriPermission(getPackageName(), data.getData(),
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                imagePicker.submit(data);
            } else if (requestCode == SELECT_FILE_NOTICIA_NUEVA) {
                if (data != null && data.getData() != null) {
                    uri = data.getData();

                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

                        ImageView imageView = findViewById(R.id.imgNoticia);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setImageBitmap(bitmap);

                        // Every file pick overwrites the same cache file "img_picture"; the bitmap
                        // is re-encoded as PNG, where the quality value of 100 has no effect
                        // because PNG is lossless.
                        imageFile = new File(getCacheDir(), "img_picture");
                        imageFile.createNewFile();

                        ByteArrayOutputStream bos = new ByteArrayOutputStream();

                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

                        byte[] bitmapdata = bos.toByteArray();

                        //write the bytes in file
                        FileOutputStream fos = new FileOutputStream(imageFile);
                        fos.write(bitmapdata);
                        fos.flush();
                        fos.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == REQUEST_CAMERA_NOTICIA_NUEVA) {

                // Acts only while a capture path is held; clearing it below stops a later result
                // from reusing the same photo.
                if (mCurrentPhotoPath != null) {
                    try {
                        imageFile = BitmapUtils.compressAndSave(mCurrentPhotoPath);
                        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());

                        mCurrentPhotoPath = null;

                        ImageView imageView = findViewById(R.id.imgNoticia);

                        imageView.setImageBitmap(bitmap);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Acción para seleccionar una imagen.
     * @param view
     */
    public void selectImage(View view) {
        // Choices are matched by their localized strings in onClick, so the three labels must
        // differ from each other.
        final CharSequence[] items = {getString(R.string.camara), getString(R.string.galeria), getString(R.string.cancelar)};


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.seleccionar_foto));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Permission is checked on every click; if it fails, the choice is recorded but no
                // camera or gallery is opened.
                boolean result= RieActivity.checkPermission(NoticiaEditActivity.this);

                if (items[item].equals(getString(R.string.camara))) {
                    userChoosenTask = getString(R.string.camara);
                    if(result)
                        cameraIntent();

                } else if (items[item].equals(getString(R.string.galeria))) {
                    userChoosenTask =getString(R.string.galeria);
                    if(result)
                        galleryIntent();

                } else if (items[item].equals(getString(R.string.cancelar))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Intent para realizar una foto.
     */
    private void cameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no installed app can handle the capture intent.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.e(ConfiguracionFotoActivity.class.getName(), "Error al obtener el fichero. ", ex);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {

                Uri photoURI = null;
                // API 19 and below get a plain file URI; newer versions get a FileProvider URI,
                // whose authority string must match a provider declared for the app, or
                // getUriForFile throws.
                if (Build.VERSION.SDK_INT <= 19) {
                    photoURI = Uri.fromFile(photoFile);
                } else if (Build.VERSION.SDK_INT > 19) {
                    photoURI = FileProvider.getUriForFile(this, "com.example.android.fileprovider", photoFile);
                }

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // onActivityResult handles the photo under this class's
                // REQUEST_CAMERA_NOTICIA_NUEVA, so that code and MainActivity's must have the same
                // value for the photo to be shown.
                startActivityForResult(takePictureIntent, MainActivity.REQUEST_CAMERA_NOTICIA_NUEVA);
            }
        }
    }

    /**
     * Intent para obtener un fichero de la galería.
     */
    private void galleryIntent() {
        // The chosen image comes back under Picker.PICK_IMAGE_DEVICE and ends in
        // imagePickerCallback.
        imagePicker.pickImage();
    }

    /**
     * Acción de aceptar modificación.
     * @param button
     */
    public void aceptarModificacion(View button) {
        // Only asks for confirmation; the request itself is sent from aceptarMensaje when the user
        // accepts.
        showMessageWithOption(getString(R.string.Modificacion), getString(R.string.Modificacion_mensaje));
    }

    @Override
    public void aceptarMensaje() {
        String texto = ((EditText)findViewById(R.id.lblTexto)).getText().toString().trim();

        // Blank or whitespace-only text shows a toast and sends nothing.
        if(texto.isEmpty()) {
            Toast.makeText(this, R.string.ha_de_rellenar, Toast.LENGTH_SHORT).show();
        } else {
            // The dialog opened here is closed by onResponse or onFailure, or in the catch below
            // if postModificado throws before any answer arrives.
            muestraProceso(getString(R.string.ejecutando_proceso), getString(R.string.ejecutando_proceso_espere));

            try {
                MainModel.postModificado(this, dto.getId(), texto, imageFile, this);
            } catch(Exception ex) {
                ocultaProceso();
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void accAnterior(View view) {
        // Leaving with RESULT_OK sends nothing, and the caller can tell it apart from the
        // MODIFICACION_NOTICIA result of a saved change.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onResponse(Call<ResponseNoticiaNueva> call, Response<ResponseNoticiaNueva> response) {
        // An HTTP error status has no body: handled as a network failure, so the screen stays
        // open with the edits. An explicit code other than CODE_SUCCESS goes back to login; any
        // other answer counts as a completed change and closes the screen.
        if (response.body() == null) {
            onFailure(call, new HttpException(response));
            return;
        }
        ocultaProceso();
        if (response.body().getCode() != null &&
                response.body().getCode().shortValue() != Constantes.CODE_SUCCESS.shortValue()) {
            goToLogin();
            return;
        }
        // MODIFICACION_NOTICIA tells the calling screen that the item was changed on the server.
        setResult(MainActivity.MODIFICACION_NOTICIA);
        finish();
    }

    @Override
    public void onFailure(Call<ResponseNoticiaNueva> call, Throwable t) {
        // Only the dialog is closed; the screen stays open with the user's text and picture so the
        // change can be sent again.
        ocultaProceso();
    }
}
