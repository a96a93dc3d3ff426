package cam.es.rie.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cam.es.rie.R;
import cam.es.rie.login.LoginActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Activity Padre que extiende de appcompaActivity, con métodos comunes a todas las activity
 */
public class RieActivity extends AppCompatActivity {

    //Proceso de espera
    public ProgressDialog progress;

    //Constante para desplegar la ventana de los permisos
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;

    //Path de la fotografía tomada con la cámara
    public String mCurrentPhotoPath;


    /**
     * Método que valida si podemos o no obtener una imagen a traves del almacenamiento
     * externo.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean checkPermission(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                return false;
            } else {
                return true;
            }

        } else {
            return true;
        }
    }

    /**
     * Modificar el background de una vista.
     *
     * @param layoutPath Id del layout
     */
    public void setBackground(final Integer resourceId, final Integer layoutPath) {

        final Integer idC = layoutPath == null ? R.id.layoutCentros : layoutPath;

        Glide.with(this)
                .load(resourceId)
                .asBitmap()
                .centerCrop()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Drawable drawable = new BitmapDrawable(resource);
                        if(findViewById(idC)==null)
                        {
                            Log.w(getClass().getName(),"Error: Estás null");
                            return;
                        }

                        findViewById(idC).setBackground(drawable);
                    }
                });

    }

    /**
     * Acción para Aceptar cual con otros Alert
     */
    public void aceptarMensaje() {

    }


    /**
     * Método para mostrar mensaje con opciones Aceptar y Cancelar.
     *
     * @param title   Título
     * @param message Contenido
     */
    public void showMessageWithOption(final String title, final String message) {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 2. Set the dialog message and other elements
        builder.setTitle(title)
                .setMessage(message);

        //Si se acepta llamamos al método host
        builder.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                aceptarMensaje();

                dialog.dismiss();

            }
        });

        //Si se cancelar únicamente se cierra el menú
        builder.setNegativeButton(R.string.Cancelar, new DialogInterface.OnClickListener()

        {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

            }
        });

        // 3. Get the AlertDialog from create()
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Método para mostrar un mensaje de error usando dialog.
     *
     * @param title   Título
     * @param message Contenido
     */

    public void showMessage(final String title, final String message) {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 2. Set the dialog message and other elements
        builder.setTitle(title)
                .setMessage(message);

        //Si se acepta únicamente se cierra el diálogo
        builder.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();

            }
        });

        // 3. Get the AlertDialog from create()
        AlertDialog dialog = builder.create();
        dialog.show();

    }


    /**
     * Método para mostrar un mensaje de proceso.
     *
     * @param title   Título
     * @param message Contenido
     */
    public void muestraProceso(String title, String message) {
        // Un proceso ya a la vista se cierra antes, para que no quede sin poder ocultarse
        ocultaProceso();
        progress = createProgressDialog(this);
        // Si la ventana no admite el diálogo (actividad cerrándose) no se muestra
        try {
            progress.show();
        } catch (WindowManager.BadTokenException e) {
        }

    }

    /**
     * Método para ocultar un mensaje de proceso.
     */
    public void ocultaProceso() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }


    }

    /**
     * Crear el progressdialog.
     */
    private ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }

        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }


    /**
     * Acción para volver a la pantalla anterior.
     */
    public void accAnterior(View v) {

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        finish();
    }

    /**
     * Crear archivo
     */
    public File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Método para volver al login, borrando la contraseña y otros datos de configuración.
     */
    public void goToLogin() {
        /* Borrar los datos del usuario */
        Preferencias.logOut(this);
        Preferencias.setPassword("", this);

        /* Limpiar el stack de actividades y abrir la activity de login. */

        startActivity(new Intent(getApplicationContext(), LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();

    }
    /**
     * Ocultar el teclado.
     */
    public void ocultaTeclado() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }


}
