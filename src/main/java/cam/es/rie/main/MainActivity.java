/*
 * Main screen of the app: a four-tab pager, a search box, and creating, refreshing and deleting
 * news posts. Search text goes to MainModel.searchWord, and a non-empty result opens
 * SearchResultActivity. A picture for a new post comes from the gallery or the camera through
 * onActivityResult, which writes it to the cache file held in imgNoticia. insertaNoticia then
 * sends the text and that file, with this activity as the request callback. A successful publish
 * deletes the file, and a successful publish, edit or delete reloads the news page through
 * actualizaNoticias.
 */
package cam.es.rie.main;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cam.es.rie.R;
import cam.es.rie.dto.response.main.noticias.NoticiaDeleteResponse;
import cam.es.rie.dto.response.main.noticias.ResponseNoticiaNueva;
import cam.es.rie.dto.response.search.ResponseSearch;
import cam.es.rie.main.noticias.NoticiasMainFragment;
import cam.es.rie.main.search.SearchResultActivity;
import cam.es.rie.servidor.MainModel;
import cam.es.rie.util.BitmapUtils;
import cam.es.rie.util.Constantes;
import cam.es.rie.util.MenuPrincipal;
import cam.es.rie.util.Preferencias;
import cam.es.rie.util.RieActivity;

import com.kbeanie.multipicker.api.ImagePicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * The activity is itself the Retrofit callback for the new-post request that insertaNoticia passes
 * to MainModel.postTexto, so its onResponse and onFailure handle only that call.
 */
public class MainActivity extends RieActivity implements Callback<ResponseNoticiaNueva> {
    public static final Integer REQUEST_CAMERA_NOTICIA_NUEVA = 1;
    public static final Integer SELECT_FILE_NOTICIA_NUEVA = 2;
    /**
     * This value is used both as a request code and as the result code that onActivityResult
     * expects back from the edit screen.
     */
    public static final Integer MODIFICACION_NOTICIA = 3;
    public static final Integer MODIFICACION_PERFIL = 4;
    public static final Integer MODIFICACION_PERFIL_EXITO = 4;
    public static final Integer MODIFICACION_NOTICIA_SIN_AVISO = 5;
    public static final Integer VER_NOTICIA = 6;

    /**
     * Built in onCreate with the tab count, which is 4, so the pager has one page per tab.
     */
    PagerAdapter adapter;

    /**
     * onActivityResult only reads this picker, handing it results for Picker.PICK_IMAGE_DEVICE, so
     * it must be assigned before such a result arrives.
     */
    public ImagePicker imagePicker;

    /**
     * Button that shows the camera picture. It is cleared after a result that uses
     * mCurrentPhotoPath, so a later result cannot draw over it.
     */
    public ImageButton imgButton;

    /**
     * Set to true again on every onCreate; nothing in this class reads it.
     */
    public boolean isOnCreate = true;


    /**
     * Fichero con el que enviar la imagen de la foto de noticia.
     */
    public File imgNoticia;

    /**
     * Uri de la foto de noticia seleccionada.
     */
    private Uri uriFotoNoticia;
    /**
     * Preview for the chosen picture; every fill in onActivityResult checks it for null first.
     */
    private ImageView imgDetNoticia;

    /**
     * While true, a granted storage permission opens the camera in onRequestPermissionsResult.
     */
    public boolean isCamara = true;

    /**
     * Badge on tab 0 (news); hidden when the tabs are built.
     */
    public TextView lblNumPosNotif;
    /**
     * Badge on tab 2 (users); hidden when the tabs are built.
     */
    public TextView lblNumUsrNotif;

    /**
     * Text that a context-menu selection copies; null or empty means nothing is copied.
     */
    public String texto = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        isOnCreate = true;

        // Cambio de idioma
        try {
            // Takes the first element of the stored language array, sets it as the JVM default
            // locale and pushes it into the resource configuration. This runs before
            // setContentView so the layout inflates with strings in that language. Any exception
            // is logged and the device locale stays.
            Locale locale = new Locale(Preferencias.getLanguage(this)[0]);
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception ex) {
            Log.e(Preferencias.class.getName(), "Error al establecer el idioma.", ex);
        }

        setContentView(R.layout.activity_main);

        // Moves the initial focus to the tab strip and away from the search field.
        findViewById(R.id.tabs).requestFocus();

        EditText txtBuscador = findViewById(R.id.txtBuscador);
        // Only the IME "done" action hides the keyboard and searches. Other actions return false
        // so the editor keeps its default handling.
        txtBuscador.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    InputMethodManager imm = (InputMethodManager) MainActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    accBuscar();
                    handled = true;

                }
                return handled;
            }
        });

        // The search button takes the same path as the keyboard action: hide the keyboard, then
        // accBuscar.
        findViewById(R.id.btnBuscador).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                InputMethodManager imm = (InputMethodManager) MainActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                accBuscar();

            }
        });

        final TabLayout tabs = findViewById(R.id.tabs);

        // Tabs are 0 news, 1 rie, 2 users and 3 configuration. Each gets a custom view; the
        // pnlMarcado marker starts hidden on tabs 1 to 3, and tab 0 keeps its layout default.
        tabs.addTab(tabs.newTab().setIcon(R.mipmap.ic_noticias));
        tabs.getTabAt(0).setCustomView(R.layout.item_notification_tab);
        lblNumPosNotif = (TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.idNotifPost);
        lblNumPosNotif.setVisibility(View.GONE);
        tabs.addTab(tabs.newTab().setIcon(R.mipmap.ic_rie));
        tabs.getTabAt(1).setCustomView(R.layout.item_rie_tab);
        tabs.getTabAt(1).getCustomView().findViewById(R.id.pnlMarcado).setVisibility(View.GONE);
        tabs.addTab(tabs.newTab().setIcon(R.mipmap.ic_usuarios));
        tabs.getTabAt(2).setCustomView(R.layout.item_usuarios_tab);
        tabs.getTabAt(2).getCustomView().findViewById(R.id.pnlMarcado).setVisibility(View.GONE);
        lblNumUsrNotif = (TextView) tabs.getTabAt(2).getCustomView().findViewById(R.id.idNotifUser);
        lblNumUsrNotif.setVisibility(View.GONE);
        tabs.addTab(tabs.newTab().setIcon(R.mipmap.ic_configuracion));
        tabs.getTabAt(3).setCustomView(R.layout.item_config_tab);
        tabs.getTabAt(3).getCustomView().findViewById(R.id.pnlMarcado).setVisibility(View.GONE);

        tabs.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = findViewById(R.id.pager);
        // Swipes reach the tab strip through TabLayoutOnPageChangeListener, and tab taps reach the
        // pager through the listener below, so both stay in step.
        adapter = new TabPagerAdapter(getSupportFragmentManager(), tabs.getTabCount());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));

        // On a tap: hide any running progress, move the pager, tell the page it is visible, and
        // move the marker.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Oculta el proceso en curso
                ocultaProceso();

                Integer position = tab.getPosition();
                viewPager.setCurrentItem(position);

                // Actualiza componentes
                Fragment page = getSupportFragmentManager().findFragmentByTag(
                        "android:switcher:" + R.id.pager + ":" + tab.getPosition());
                if (page instanceof MenuPrincipal) {
                    ((MenuPrincipal) page).onSetVisible();
                }

                // All four markers are hidden before the selected tab's marker is shown, so
                // exactly one is visible. For example, selecting tab 2 leaves only tab 2 marked.
                for (int i = 0; i < 4; i++) {
                    if (tabs.getTabAt(i).getCustomView().findViewById(R.id.pnlMarcado) != null) {
                        tabs.getTabAt(i).getCustomView().findViewById(R.id.pnlMarcado)
                                .setVisibility(View.GONE);
                    }

                }
                tab.getCustomView().findViewById(R.id.pnlMarcado).setVisibility(View.VISIBLE);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

        });

        // Swiping moves the marker the same way tapping does, keyed by the page position instead
        // of the tab.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < 4; i++) {
                    if (tabs.getTabAt(i).getCustomView().findViewById(R.id.pnlMarcado) != null) {
                        tabs.getTabAt(i).getCustomView().findViewById(R.id.pnlMarcado)
                                .setVisibility(View.GONE);
                    }

                }
                tabs.getTabAt(position).getCustomView().findViewById(R.id.pnlMarcado)
                        .setVisibility(View.VISIBLE);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
    }

    /**
     * Any context item copies the current texto to the clipboard under the label "texto_rie" and
     * shows a toast. Exceptions are dropped, and the call always goes on to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            if (this.texto != null && !this.texto.isEmpty()) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(
                        CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("texto_rie", texto);
                clipboard.setPrimaryClip(clip);

                Toast.makeText(this, getString(R.string.texto_copiado), Toast.LENGTH_SHORT).show();

            }

        } catch (Exception ex) {
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Reads the search field and sends it to the server, showing progress until a callback
     * arrives.
     */
    private void accBuscar() {

        String text = ((EditText) findViewById(R.id.txtBuscador)).getText().toString();

        // The empty check runs on the untrimmed text, while the server gets the trimmed text. For
        // example, "  casa " sends "casa", but PALABRA carries "  casa ".
        if (text.isEmpty()) {
            Toast.makeText(MainActivity.this, getString(R.string.indique_filtro_busqueda),
                    Toast.LENGTH_SHORT).show();

        } else {
            // Muestra progressdialog
            muestraProceso(getString(R.string.ejecutando_proceso),
                    getString(R.string.ejecutando_proceso_espere));

            // Both callback paths call ocultaProceso, so the progress dialog shown above is always
            // closed.
            MainModel.searchWord(MainActivity.this, text.trim(), new Callback<ResponseSearch>() {
                @Override
                public void onResponse(Call<ResponseSearch> call,
                                       Response<ResponseSearch> response) {

                    // A missing body (HTTP error status) or code is handled as a network failure.
                    if (response.body() == null || response.body().getCode() == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    ocultaProceso();

                    // A code other than CODE_SUCCESS sends the user to login instead of showing
                    // results.
                    if (response != null && response.body() != null &&
                            response.body().getCode() != null &&
                            response.body().getCode().shortValue() != Constantes.CODE_SUCCESS) {
                        goToLogin();

                    } else {

                        // Results open only if at least one post or one user came back. The whole
                        // response object travels as the RESULTADO extra.
                        if (response.body().getResponse().getBody().getPosts().isEmpty()
                                && response.body().getResponse().getBody().getUsers().isEmpty()) {
                            Toast.makeText(MainActivity.this, getString(R.string.no_resultados),
                                    Toast.LENGTH_SHORT).show();

                        } else {

                            Intent i = new Intent(MainActivity.this, SearchResultActivity.class);
                            i.putExtra("RESULTADO", response.body().getResponse());
                            i.putExtra("PALABRA", text);
                            startActivity(i);

                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseSearch> call, Throwable t) {
                    ocultaProceso();
                }
            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // super runs first so fragments hosted by this activity also receive the result.
        super.onActivityResult(requestCode, resultCode, data);

        // Gallery picks made through the picker library get read access to their URI granted to
        // this package before the picker processes the data.
        if (resultCode == Activity.RESULT_OK && requestCode == com.kbeanie.multipicker.api.Picker.PICK_IMAGE_DEVICE) {

            if (requestCode == com.kbeanie.multipicker.api.Picker.PICK_IMAGE_DEVICE) {
                grantUriPermission(getPackageName(), data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                imagePicker.submit(data);
            }

        } else if (requestCode == SELECT_FILE_NOTICIA_NUEVA && resultCode == RESULT_OK
                && null != data && null != data.getData()) {

            // Gallery picture for a new post: decode it from the URI, show it, then store it as
            // PNG in the cache. The fixed name img_picture_noticia means each pick replaces the
            // previous file, since FileOutputStream truncates it.
            uriFotoNoticia = data.getData();
            Bitmap bitmap = null;
            try {

                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uriFotoNoticia);
                // Rellena imagen
                if (imgDetNoticia != null) {
                    imgDetNoticia.setImageBitmap(bitmap);
                }

                // Guarda en un fichero temporal
                imgNoticia = new File(getCacheDir(), "img_picture_noticia");
                imgNoticia.createNewFile();

                //Convert bitmap to byte array
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                byte[] bitmapdata = bos.toByteArray();

                //write the bytes in file
                try (FileOutputStream fos = new FileOutputStream(imgNoticia)) {
                    fos.write(bitmapdata);
                    fos.flush();
                }

            } catch (IOException e) {
                e.printStackTrace();
                // No half-written picture goes out with the next post.
                imgNoticia = null;
                showMessage(getString(R.string.error), getString(R.string.error));
            }

        } else if (requestCode == REQUEST_CAMERA_NOTICIA_NUEVA && resultCode == RESULT_OK) {
            // mCurrentPhotoPath, inherited from the base activity, means the camera wrote a
            // full-size file. It is compressed and saved by BitmapUtils, decoded for the button,
            // and then cleared so the next result does not reuse it.
            if (mCurrentPhotoPath != null) {

                try {
                    // Comprimir
                    imgNoticia = BitmapUtils.compressAndSave(mCurrentPhotoPath);
                    Bitmap bitmap = BitmapFactory.decodeFile(imgNoticia.getAbsolutePath());

                    // Rellena imagen
                    if (imgButton != null) {
                        imgButton.setImageBitmap(bitmap);
                        imgButton = null;

                    }
                    mCurrentPhotoPath = null;

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else if (data != null && data.getData() != null) {
                uriFotoNoticia = data.getData();
                Bitmap bitmap;

                try {

                    if (imgButton != null && data.getExtras() != null) {
                        Bundle extras = data.getExtras();
                        Bitmap imageBitmap = (Bitmap) extras.get("data");
                        imgButton.setImageBitmap(imageBitmap);
                    }

                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uriFotoNoticia);

                    // Guarda en un fichero temporal
                    imgNoticia = new File(getCacheDir(), "img_picture_noticia");
                    imgNoticia.createNewFile();

                    //Convert bitmap to byte array
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    byte[] bitmapdata = bos.toByteArray();

                    //write the bytes in file
                    try (FileOutputStream fos = new FileOutputStream(imgNoticia)) {
                        fos.write(bitmapdata);
                        fos.flush();
                    }


                    // Rellena imagen
                    if (imgDetNoticia != null && bitmap != null) {
                        imgDetNoticia.setImageBitmap(bitmap);

                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    imgNoticia = null;
                    showMessage(getString(R.string.error), getString(R.string.error));
                }
            }


        } else if (requestCode == MODIFICACION_NOTICIA) {

            // The toast and refresh run only when the edit screen saved the change; leaving it
            // (RESULT_OK or RESULT_CANCELED) changes nothing.
            if (resultCode == MODIFICACION_NOTICIA) {
                Toast.makeText(this, R.string.Noticia_modificada, Toast.LENGTH_SHORT).show();

                actualizaNoticias();
            }

        } else if (requestCode == MODIFICACION_NOTICIA_SIN_AVISO) {

            // Any result but RESULT_OK reloads the feed, without a toast.
            if (resultCode != Activity.RESULT_OK) {
                actualizaNoticias();
            }

        }

    }

    /**
     * Publishes a new post: hide the keyboard of whichever view has focus, show progress, and send
     * texto with the current imgNoticia. The reply comes to this activity's onResponse or
     * onFailure.
     */
    public void insertaNoticia(String texto) {

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Muestra progressdialog
        muestraProceso(getString(R.string.ejecutando_proceso),
                getString(R.string.ejecutando_proceso_espere));

        MainModel.postTexto(this, texto, imgNoticia, this);
        // The photo path is cleared as soon as the request is queued. imgNoticia is kept until a
        // successful reply, so a failed publish can be sent again with the same picture.
        mCurrentPhotoPath = null;
    }

    @Override
    public void onResponse(Call<ResponseNoticiaNueva> call, Response<ResponseNoticiaNueva> response) {

        // An HTTP error status has no body: handled as a network failure, not as published.
        if (response.body() == null) {
            onFailure(call, new HttpException(response));
            return;
        }
        // Progress is hidden only after the null-body case has gone through onFailure, which also
        // hides it.
        ocultaProceso();

        // A non-success code goes to login and keeps imgNoticia. Only the success branch deletes
        // the cache file and resets the field.
        if (response != null && response.body() != null &&
                response.body().getCode() != null &&
                response.body().getCode().shortValue() != Constantes.CODE_SUCCESS) {
            goToLogin();

        } else {
            Toast.makeText(this, R.string.accion_realizada, Toast.LENGTH_LONG).show();

            try {

                if (imgNoticia != null) {
                    imgNoticia.delete();
                }
                imgNoticia = null;

            } catch (Exception ex) {
                Log.e(MainActivity.class.getName(), "Error eliminando fichero", ex);
            }

            // Actualiza noticias
            actualizaNoticias();
        }
    }


    /**
     * Reloads the posts of the page the pager currently shows. This assumes the current page is
     * the news fragment, since the found fragment is cast to NoticiasMainFragment and used
     * directly.
     */
    private void actualizaNoticias() {
        ViewPager viewPager = findViewById(R.id.pager);
        NoticiasMainFragment page = (NoticiasMainFragment) getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.pager + ":" + viewPager.getCurrentItem());

        page.actualiza();
    }

    /**
     * Logs the error, hides progress and shows the publish error. imgNoticia is left as it was.
     */
    @Override
    public void onFailure(Call<ResponseNoticiaNueva> call, Throwable t) {
        android.util.Log.e(MainActivity.class.getName(), "Error publicando", t);
        ocultaProceso();
        showMessage(getString(R.string.error), getString(R.string.error_publicado));

    }

    /**
     * Asks for confirmation before deleting the post with this id. Cancel only closes the dialog.
     */
    public void eliminaNoticia(final String id) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Eliminar))
                .setMessage(getString(R.string.Eliminar_mensaje))
                .setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int idDlg) {

                        // The delete request is sent only after the user accepts. An HTTP error
                        // status is handled as a failure and a code other than CODE_SUCCESS goes
                        // to login; a success shows the deleted message and refreshes the list.
                        MainModel.postDelete(MainActivity.this, id, new Callback<NoticiaDeleteResponse>() {
                            @Override
                            public void onResponse(Call<NoticiaDeleteResponse> call, Response<NoticiaDeleteResponse> response) {
                                if (response.body() == null) {
                                    onFailure(call, new HttpException(response));
                                    return;
                                }
                                if (response.body().getCode() != null &&
                                        response.body().getCode().shortValue() != Constantes.CODE_SUCCESS.shortValue()) {
                                    goToLogin();
                                    return;
                                }
                                Toast.makeText(MainActivity.this, getString(R.string.post_eliminado),
                                        Toast.LENGTH_SHORT).show();
                                actualizaNoticias();
                            }

                            @Override
                            public void onFailure(Call<NoticiaDeleteResponse> call, Throwable t) {
                                ocultaProceso();
                                Toast.makeText(MainActivity.this, "No se ha podido eliminar", Toast.LENGTH_SHORT).show();
                            }

                        });

                        // The dialog closes right after the request is queued; the callbacks run
                        // later.
                        dialog.dismiss();

                    }
                })
                .setNegativeButton(R.string.Cancelar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Both arrays are empty when the request is interrupted, which the length check covers
        // before grantResults[0] is read.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // While isCamara is set, the camera opens once the storage permission asked for it is
        // granted. The result comes back as REQUEST_CAMERA_NOTICIA_NUEVA.
        if (isCamara && requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, REQUEST_CAMERA_NOTICIA_NUEVA);
        }

    }


}
