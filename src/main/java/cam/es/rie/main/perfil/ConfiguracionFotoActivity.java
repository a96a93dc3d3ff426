/*
 * Lets the user review their profile photo, replace it from the camera or the gallery, edit a list
 * of free-text actions and send it all as a profile update. onCreate fills the screen from the
 * RegisterParameters in the "REGISTRO" extra and from the saved login's image. The camera, picker
 * and gallery results each replace imageFile, so the last one to arrive is the image accNext
 * uploads. selectImage stores the user's choice in userChoosenTask, which lets
 * onRequestPermissionsResult start that same choice once read-storage permission is granted. After
 * a successful update the refreshed login is saved and the activity finishes with
 * MainActivity.MODIFICACION_PERFIL_EXITO.
 */
package cam.es.rie.main.perfil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cam.es.rie.R;
import cam.es.rie.dto.parameters.AccionRegistro;
import cam.es.rie.dto.parameters.RegisterParameters;
import cam.es.rie.dto.response.login.BodyLogin;
import cam.es.rie.dto.response.register.BodyRegister;
import cam.es.rie.dto.response.register.ResponseRegister;
import cam.es.rie.dto.response.skill.BodySkillFamilia;
import cam.es.rie.main.MainActivity;
import cam.es.rie.servidor.Login;
import cam.es.rie.servidor.MainModel;
import cam.es.rie.util.BitmapUtils;
import cam.es.rie.util.Constantes;
import cam.es.rie.util.ManejadorSkill;
import cam.es.rie.util.Preferencias;
import cam.es.rie.util.RieActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class ConfiguracionFotoActivity extends RieActivity {

    /**
     * Holds one EditText per action row, in on-screen order, and accNext reads the actions back
     * only from here, so every row added to pnlAcciones must also be added to this list.
     */
    List<EditText> acciones = new ArrayList<>();
    /**
     * Registration data from the "REGISTRO" extra; accNext sets the device token and actions on it
     * and then sends it.
     */
    RegisterParameters dtoRegistro;
    /**
     * Label of the last camera or gallery choice, matched against the same string resources in
     * onRequestPermissionsResult; while it is still empty, a permission grant starts nothing.
     */
    String userChoosenTask = "";
    /**
     * Output location handed to the camera app, set by cameraIntent.
     */
    Uri photoURI = null;
    /**
     * Image that accNext uploads; it stays null when no new photo was chosen.
     */
    File imageFile;
    // activity request codes
    public static final Integer REQUEST_CAMERA_NOTICIA_NUEVA = 1;
    public static final Integer SELECT_FILE_NOTICIA_NUEVA = 2;

    /**
     * URI of the last image returned under SELECT_FILE_NOTICIA_NUEVA.
     */
    Uri uri;

    /**
     * galleryIntent starts this picker, onActivityResult submits the gallery result to it, and it
     * reports back through imagePickerCallback.
     */
    ImagePicker imagePicker;
    ImagePickerCallback imagePickerCallback;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_configuracion_foto);
        setBackground(R.mipmap.configuracion_datos_cinco, null);

        imagePicker = new ImagePicker(this);

        // Must be present, because the action loop below dereferences it without a check.
        dtoRegistro = (RegisterParameters) getIntent().getSerializableExtra("REGISTRO");

        // Until the user picks a new image, shows the cut3 variant of the image stored with the
        // saved login, loaded asynchronously into imgUsuario.
        if ( Preferencias.getLogin(this) != null ) {
            BodyLogin bodyLogin = Preferencias.getLogin(this);
            if ( bodyLogin.getImage() != null )
                Glide.with(this)
                        .load(bodyLogin.getImage().getCut3())
                        .asBitmap()
                        .centerCrop()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                ((ImageView)findViewById(R.id.imgUsuario)).setImageBitmap(resource);
                            }
                        });
        }

        Button btnEnviar = findViewById(R.id.btnSiguiente);
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Arvo/Arvo-Bold.ttf");
        btnEnviar.setTypeface(typeFace);
        btnEnviar.setTextSize(20);

        TextView lblTitulo = findViewById(R.id.lblTitulo);
        Typeface typeFace2 = Typeface.createFromAsset(getAssets(), "fonts/Arvo/Arvo-Regular.ttf");
        lblTitulo.setTypeface(typeFace2);
        lblTitulo.setTextSize(30);

        // Builds one white text row per existing action, tagged with its id so that accNext sends
        // edited text back under the same id.
        if ( dtoRegistro.getActions() != null ) {
            int i = 0;
            for (AccionRegistro acc : dtoRegistro.getActions()) {
                LinearLayout linearLayout1 = new LinearLayout(this);
                LinearLayout.LayoutParams parametros = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so the spacing changes with screen density.
                parametros.setMargins(45,35,45,0);
                linearLayout1.setLayoutParams(parametros);
                ((LinearLayout) findViewById(R.id.pnlAcciones)).addView(linearLayout1);

                EditText txt = new EditText(this);
                txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
                        | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
                txt.setPadding(10,15,5,15);
                txt.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                txt.setBackgroundColor(Color.WHITE);
                txt.setText(acc.getText());
                txt.setTag(acc.getId());
                acciones.add(txt);
                linearLayout1.addView(txt);
                i++;
            }
        }


        ((Button) findViewById(R.id.btnAnadir)).setOnClickListener(new View.OnClickListener() {
            // Adds an empty row with no tag, so accNext sends its text as a new action without an
            // id; the hint numbers it from the current count, so with two rows present the hint is
            // "3.".
            public void onClick(View v) {
                LinearLayout linearLayout1 = new LinearLayout(ConfiguracionFotoActivity.this);
                LinearLayout.LayoutParams parametros = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                parametros.setMargins(45,35,45,0);
                linearLayout1.setLayoutParams(parametros);
                ((LinearLayout)findViewById(R.id.pnlAcciones)).addView(linearLayout1);

                EditText txt = new EditText(ConfiguracionFotoActivity.this);
                txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
                        | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
                txt.setPadding(10,15,5,15);
                txt.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                txt.setBackgroundColor(Color.WHITE);
                txt.setHint(acciones.size()+1 +".");
                acciones.add(txt);
                linearLayout1.addView(txt);
            }
        });

        imagePickerCallback = new ImagePickerCallback() {
            @Override
            public void onImagesChosen(List<ChosenImage> list) {
                // Only the first chosen image is used: BitmapUtils compresses it into a new file,
                // that file becomes imageFile, and it is decoded again for the preview.
                if(list != null) {
                    try {
                        // Get the returned image from data
                        imageFile = BitmapUtils.compressAndSave(new File(list.get(0).getOriginalPath()).getAbsolutePath());

                        Bitmap myBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());

                        // Mount image on view
                        ImageView imageView = findViewById(R.id.imgUsuario);
                        imageView.setImageBitmap(myBitmap);

                    } catch (Exception e) {
                        // Any failure is only logged and leaves imageFile as it was; onError below
                        // ignores picker errors.
                        Log.e(Login.class.getName(), "Error al obtener el fic.", e);
                    }
                }
            }

            @Override
            public void onError(String s) {
            }
        };

        // The param determines whether you want thumbnails to be generated for selected images
        imagePicker.shouldGenerateThumbnails(true);
        // Registered once here; onActivityResult attaches the same callback again if it has to
        // recreate the picker.
        imagePicker.setImagePickerCallback(imagePickerCallback);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Only the read-storage request is handled: when it is granted, the choice saved by
        // selectImage is started.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (userChoosenTask.equals(getString(R.string.camara)))
                        cameraIntent();
                    else if (userChoosenTask.equals(getString(R.string.galeria)))
                        galleryIntent();
                }
            }
            break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results under Picker.PICK_IMAGE_DEVICE are handed to the image picker, which reports
        // back through imagePickerCallback.
        if (resultCode == RESULT_OK && requestCode == Picker.PICK_IMAGE_DEVICE) {
            // Recreating the picker with the same callback means the submitted result still
            // reaches the preview.
            if(imagePicker == null) {
                imagePicker = new ImagePicker(this);
                imagePicker.setImagePickerCallback(imagePickerCallback);
            }

            // Grants this app's own package read access to the returned URI before the picker
            // reads it.
            grantUriPermission(getPackageName(), data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
            imagePicker.submit(data);
        } else if (requestCode == SELECT_FILE_NOTICIA_NUEVA && resultCode == RESULT_OK) {
            // If the file selection was successful
            if (data != null) {
                if (data.getData() != null) {
                    // Get the URI of the selected file
                    uri = data.getData();
                    try {
                        // Decodes the selected image, shows it, then re-encodes it as JPEG at
                        // quality 80 into img_picture in the cache directory, which becomes
                        // imageFile; each selection overwrites that same file.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        ImageView imageView = findViewById(R.id.imgUsuario);
                        imageView.setImageBitmap(bitmap);

                        imageFile = new File(this.getCacheDir(), "img_picture");
                        imageFile.createNewFile();

                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80 /*ignored for PNG*/, bos);
                        byte[] bitmapdata = bos.toByteArray();

                        FileOutputStream fos = null;
                        fos = new FileOutputStream(imageFile);
                        fos.write(bitmapdata);
                        fos.flush();
                        fos.close();

                    } catch (IOException e) {
                        // IO failures are only printed, and the user sees no message.
                        e.printStackTrace();
                    }
                }
            }
        } else if ( requestCode == REQUEST_CAMERA_NOTICIA_NUEVA && resultCode == RESULT_OK ) {
            // mCurrentPhotoPath is inherited, not declared here; the photo is read from that path,
            // compressed by BitmapUtils, and the result becomes imageFile.
            if ( mCurrentPhotoPath != null ) {
                try {
                    // Get the returned image from data
                    imageFile = BitmapUtils.compressAndSave(mCurrentPhotoPath);

                    Bitmap myBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());

                    // Mount image on view
                    ImageView imageView = findViewById(R.id.imgUsuario);
                    imageView.setImageBitmap(myBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Rebuilds the action list from the text rows, skipping empty ones, and then uploads it with
     * imageFile; for example, rows "A" (tag "7"), "" and "B" (no tag) become two actions, A with
     * id 7 and B with no id.
     */
    public void accNext(View view){
        // The device token is read from preferences again on every send.
        dtoRegistro.setDeviceToken(Preferencias.getDeviceToken(this));

        //Reasignamos las acciones
        ArrayList<AccionRegistro> accion = new ArrayList<>();
        for ( EditText txtAcc : acciones ) {
            if ( !txtAcc.getText().toString().isEmpty() ) {
                AccionRegistro dto = new AccionRegistro();
                dto.setText(txtAcc.getText().toString());
                // Only a String tag is copied as the id, so a tag of any other type goes out
                // without an id.
                if ( txtAcc.getTag() != null && txtAcc.getTag() instanceof  String )
                    dto.setId((String) txtAcc.getTag());
                accion.add(dto);
            }
        }
        dtoRegistro.setActions(accion);

        // The progress dialog stays up until onFailure or a successful response hides it.
        muestraProceso(getString(R.string.ejecutando_proceso), getString(R.string.ejecutando_proceso_espere));

        MainModel.updateRegistro(ConfiguracionFotoActivity.this, dtoRegistro, imageFile, new Callback<ResponseRegister>() {
            @Override
            public void onResponse(Call<ResponseRegister> call, Response<ResponseRegister> response) {

                // A missing body (HTTP error status) is handled like a failure.
                if ( response.body() == null ) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // A missing code counts as success. A code other than CODE_SUCCESS sends the user
                // to login.
                if ( response == null || response.body() == null || ( response.body().getCode() != null && response.body().getCode().shortValue() != Constantes.CODE_SUCCESS.shortValue() ) )
                    goToLogin();
                else {
                    // Both skill lists are converted by ManejadorSkill, using the first stored
                    // language, before the body is saved as the login, so the saved login holds
                    // the converted lists.
                    BodyRegister dto = response.body().getResponse().getBodyRegister();

                    ArrayList<BodySkillFamilia> filtrados = ManejadorSkill.transformaSkill(dto.getSkills(), Preferencias.getLanguage(ConfiguracionFotoActivity.this)[0], ConfiguracionFotoActivity.this);
                    dto.setSkills(filtrados.toArray(new BodySkillFamilia[filtrados.size()]));

                    ArrayList<BodySkillFamilia> expert = ManejadorSkill.transformaSkill(dto.getExpertSkills(), Preferencias.getLanguage(ConfiguracionFotoActivity.this)[0], ConfiguracionFotoActivity.this);
                    dto.setExpertSkills(expert.toArray(new BodySkillFamilia[expert.size()]));

                    Preferencias.setLogin(dto, ConfiguracionFotoActivity.this);
                    // The stored password is replaced only when a non-empty new password was
                    // entered.
                    if ( dtoRegistro.getNewPassword() != null && !dtoRegistro.getNewPassword().isEmpty() )
                        Preferencias.setPassword(dtoRegistro.getNewPassword(), ConfiguracionFotoActivity.this);

                    ocultaProceso();
                    Log.d(ConfiguracionFotoActivity.this.getClass().getName(), "Ha devuelto");
                    // This result code tells the caller the update succeeded;
                    // ConfiguracionIdiomaHablas passes it on and finishes in turn.
                    ConfiguracionFotoActivity.this.setResult(MainActivity.MODIFICACION_PERFIL_EXITO);
                    finish();
                }

            }

            @Override
            public void onFailure(Call<ResponseRegister> call, Throwable t) {
                // A failure only hides the progress and logs, leaving the activity open with the
                // entered data.
                ocultaProceso();
                Log.w(ConfiguracionFotoActivity.this.getClass().getName(), "Ha fallado la actualización");
            }
        });
    }

    /**
     * Shows a three-item dialog; checkPermission runs for any item, even cancel, and camera or
     * gallery starts right away only if it returned true.
     */
    public void selectImage(View view) {
        final CharSequence[] items = { getString(R.string.camara), getString(R.string.galeria),
                getString(R.string.cancelar) };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.seleccionar_foto));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                boolean result= RieActivity.checkPermission(ConfiguracionFotoActivity.this);
                if (items[item].equals(getString(R.string.camara))) {
                    userChoosenTask =getString(R.string.camara);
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

    private void galleryIntent() {
        // The result returns through onActivityResult, which hands it to imagePicker.
        imagePicker.pickImage();
    }

    /**
     * Starts the camera only when some app can handle image capture and createImageFile succeeded;
     * otherwise the only trace is a log entry on a file error.
     */
    private void cameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex)
            {
                Log.e(ConfiguracionFotoActivity.class.getName(), "Error al obtener el fichero. ", ex);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {

                // API 19 and below get a file URI; newer versions get a content URI from
                // FileProvider, whose authority must match a provider declared in the manifest.
                if(Build.VERSION.SDK_INT<=19)
                    photoURI = Uri.fromFile(photoFile);
                else{
                    photoURI = FileProvider.getUriForFile(this,
                            "com.example.android.fileprovider",
                            photoFile);
                }

                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(intent, MainActivity.REQUEST_CAMERA_NOTICIA_NUEVA);
            }
        }
    }

}
