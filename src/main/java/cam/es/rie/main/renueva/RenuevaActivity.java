/*
 * Builds a renewal form at runtime from a description passed in the launching intent, then checks
 * and submits the answers. onCreate reads the description, styles the header, and for each
 * question of a known type adds a captioned input to the form panel. It records every input in
 * formulario, tagged with its question. accAceptar walks that list in order and collects answers
 * keyed by question id. It then either opens the description's web address or sends the answers
 * and the chosen file through MainModel.renoveNew. The file itself is kept in fichero and
 * uriRenueva, set by the picker callback or onActivityResult once galleryIntent has checked
 * storage permission and opened the picker.
 */
package cam.es.rie.main.renueva;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cam.es.rie.R;
import cam.es.rie.dto.response.renove.getRenove.BodyGetRenove;
import cam.es.rie.dto.response.renove.getRenove.QuestionGetRenove;
import cam.es.rie.dto.response.renueva.ResponseRenueva;
import cam.es.rie.servidor.MainModel;
import cam.es.rie.util.Constantes;
import cam.es.rie.util.RieActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.kbeanie.multipicker.api.FilePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.FilePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * showMessage, muestraProceso, ocultaProceso, ocultaTeclado and goToLogin are not declared here,
 * so they come from RieActivity or its ancestors.
 */
public class RenuevaActivity extends RieActivity {

    /**
     * Request code matched in onActivityResult for a content pick that is copied into a temporary
     * file. It shares the value 1 with REQUEST_WRITE_EXTERNAL_STORAGE, but the two arrive through
     * different callbacks, activity results and permission results, so they never meet.
     */
    public static final Integer SELECT_FILE_RENUEVA_NUEVA = 1;

    /**
     * Created and given its callback in onCreate, before any field can call pickFile through
     * galleryIntent.
     */
    FilePicker filePicker;
    FilePickerCallback filePickerCallback;

    /**
     * Content URI of the chosen file and the local file itself, both passed to renoveNew. Both
     * stay null until a pick succeeds, and both go back to null when a file is too large or cannot
     * be copied.
     */
    private Uri uriRenueva;
    private File fichero;
    /**
     * Compared against the request code in onRequestPermissionsResult.
     */
    final int REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    /**
     * Replaced in onCreate by the intent extra; the default instance is only held until then.
     */
    BodyGetRenove dto = new BodyGetRenove();

    /**
     * Inputs in question order: EditText, CheckBox or Spinner. Each is tagged with its
     * QuestionGetRenove, and accAceptar relies on that tag to find the answer key.
     */
    ArrayList<Object> formulario = new ArrayList<>();
    /**
     * The file field, set while the form is built. With more than one file question, each one
     * overwrites it, so only the last is kept. It stays null when there is none.
     */
    EditText txtFichero = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renueva);

        filePicker = new FilePicker(this);
        filePickerCallback = new FilePickerCallback() {
            @Override
            public void onFilesChosen(List<ChosenFile> files) {
                if (!files.isEmpty()) {
                    // Only the first chosen file is used, taken by its original path on the
                    // device.
                    fichero = new File(files.get(0).getOriginalPath());
                    // Files larger than 3 MB are rejected
                    if (((fichero.length() / 1024.0f) / 1024.0f) > 3) {
                        // The size is bytes divided by 1024 twice with a strict comparison. For
                        // example, 3,500,000 bytes is about 3.34 and is rejected, while 3,145,728
                        // bytes is exactly 3.0 and is accepted.
                        fichero = null;
                        uriRenueva = null;
                        Toast.makeText(RenuevaActivity.this, R.string.fichero_grande,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The picker only starts from the file field's listeners, so txtFichero is
                        // already set when this runs.
                        txtFichero.setText(fichero.getAbsolutePath());
                    }
                }
            }

            @Override
            public void onError(String s) {

            }
        };
        filePicker.setFilePickerCallback(filePickerCallback);

        // The launching intent must carry a BodyGetRenove under "RENOVE", because every later step
        // in onCreate and accAceptar reads dto.
        dto = (BodyGetRenove) getIntent().getSerializableExtra("RENOVE");

        TextView lblTitulo;
        Button btnEnviar;

        if (dto.getBackground() != null && !dto.getBackground().isEmpty()) {
            // The background loads asynchronously and is applied to layoutCentros only when the
            // bitmap arrives. A null or empty background address skips this and leaves the
            // layout's own background.
            Glide.with(this)
                    .load(dto.getBackground())
                    .asBitmap().centerCrop().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    RelativeLayout rlBg = findViewById(R.id.layoutCentros);
                    rlBg.setBackground(new BitmapDrawable(getResources(), resource));
                }
            });
        }

        lblTitulo = findViewById(R.id.lblTitulo);
        // Title and button fonts are loaded from the app's assets on each create.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Arvo/Arvo-Regular.ttf");
        lblTitulo.setTypeface(typeFace);
        lblTitulo.setTextSize(23);
        lblTitulo.setText(dto.getTitle());

        btnEnviar = findViewById(R.id.btnSiguiente);
        typeFace = Typeface.createFromAsset(getAssets(), "fonts/Arvo/Arvo-Bold.ttf");
        btnEnviar.setTypeface(typeFace);
        btnEnviar.setTextSize(22);
        btnEnviar.setText(dto.getButton());
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All checking and submission happen in accAceptar; the button adds no state of
                // its own.
                accAceptar();
            }
        });

        LinearLayout lila;
        ((TextView) findViewById(R.id.lblDescripcion)).setText(dto.getDescription());

        // With no questions the panel stays empty, and accAceptar then sends only renovationType,
        // or opens the web address.
        if (dto.getQuestions() != null) {
            for (QuestionGetRenove form : dto.getQuestions()) {

                // Each question gets its own row, appended to pnlFormulario after its caption. A
                // type that matches no branch still adds an empty row.
                lila = new LinearLayout(RenuevaActivity.this);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                params.setMargins(40, 20, 40, 20);
                lila.setLayoutParams(params);
                // Text, date, number and textarea share one EditText path with a caption. The
                // caption goes straight into pnlFormulario before the row, so it shows above the
                // input.
                if (Constantes.CAMPO_TIPO_TEXTO.equals(form.getType()) || Constantes.CAMPO_TIPO_DATE.equals(form.getType()) ||
                        Constantes.CAMPO_TIPO_NUMERO.equals(form.getType()) || Constantes.CAMPO_TIPO_TEXTAREA.equals(form.getType())) {
                    final LinearLayout linearCaption = new LinearLayout(RenuevaActivity.this);

                    params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(30, 10, 20, 0);
                    linearCaption.setLayoutParams(params);

                    TextView lblRen = new TextView(RenuevaActivity.this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        lblRen.setTextColor(getResources().getColor(R.color.colorAzulFuente, getTheme()));
                    } else {
                        lblRen.setTextColor(getResources().getColor(R.color.colorAzulFuente));
                    }
                    lblRen.setText(form.getTitle());

                    params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lblRen.setLayoutParams(params);
                    linearCaption.addView(lblRen);

                    ((LinearLayout) findViewById(R.id.pnlFormulario)).addView(linearCaption);

                    // Input type, line count and padding depend on the question type. The date
                    // type gets no input type and relies on a dialog instead.
                    final EditText txt = new EditText(RenuevaActivity.this);
                    txt.setPadding(20, 10, 10, 10);
                    if (Constantes.CAMPO_TIPO_TEXTO.equals(form.getType())){
                        txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                                InputType.TYPE_TEXT_FLAG_AUTO_CORRECT |
                                InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
                    } else if (Constantes.CAMPO_TIPO_NUMERO.equals(form.getType())){
                        // The phone class is used for numbers, giving a dial-style keypad.
                        txt.setInputType(InputType.TYPE_CLASS_PHONE);
                    } else if (Constantes.CAMPO_TIPO_TEXTAREA.equals(form.getType())){
                        txt.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                                | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
                                | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
                        txt.setLines(4);
                        txt.setSingleLine(false);
                        txt.setPadding(20, 0, 50, 0);
                    } else if (Constantes.CAMPO_TIPO_DATE.equals(form.getType())){
                        // A date field cannot take focus, so no keyboard opens and taps go to the
                        // dialog. Each field has its own calendar, which starts at the current
                        // date and keeps the last picked date for the next opening.
                        txt.setFocusable(false);
                        final Calendar myCalendar = Calendar.getInstance();

                        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // DatePicker months are zero-based like Calendar.MONTH, so the
                                // value is stored unchanged.
                                myCalendar.set(Calendar.YEAR, year);
                                myCalendar.set(Calendar.MONTH, monthOfYear);
                                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                updateLabel(txt, myCalendar.getTime());
                            }
                        };

                        txt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new DatePickerDialog(RenuevaActivity.this, date, myCalendar
                                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                            }
                        });
                    }
                    params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    txt.setLayoutParams(params);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        txt.setBackgroundColor(getResources().getColor(R.color.colorrojoRenuevaTxt, getTheme()));
                    } else {
                        txt.setBackgroundColor(getResources().getColor(R.color.colorrojoRenuevaTxt));
                    }

                    // The tag links the input to its question; accAceptar reads the question id
                    // from it as the answer key.
                    txt.setTag(form);

                    lila.addView(txt);
                    formulario.add(txt);
                } else if (Constantes.CAMPO_TIPO_CHECKBOX.equals(form.getType())){
                    // A checkbox has no separate caption, because the question title is its text.
                    // It always yields "1" or "0", so it can never fail the blank check.
                    CheckBox chkChecked = new CheckBox(RenuevaActivity.this);
                    chkChecked.setPadding(20, 10, 40, 10);

                    params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    chkChecked.setLayoutParams(params);
                    chkChecked.setText(form.getTitle());
                    chkChecked.setTextColor(getResources().getColor(R.color.colorAzulFuente));
                    chkChecked.setTag(form);

                    lila.addView(chkChecked);
                    formulario.add(chkChecked);
                } else if (Constantes.CAMPO_TIPO_ARCHIVO.equals(form.getType())){
                    // A file question shows a read-only path field and a folder button. Tapping
                    // either one runs galleryIntent.
                    LinearLayout linearCaption = new LinearLayout(RenuevaActivity.this);

                    params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(30, 10, 20, 0);
                    linearCaption.setLayoutParams(params);

                    TextView lblRen = new TextView(RenuevaActivity.this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        lblRen.setTextColor(getResources().getColor(R.color.colorAzulFuente, getTheme()));
                    } else {
                        lblRen.setTextColor(getResources().getColor(R.color.colorAzulFuente));
                    }
                    lblRen.setText(form.getTitle());

                    params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lblRen.setLayoutParams(params);
                    linearCaption.addView(lblRen);

                    ((LinearLayout) findViewById(R.id.pnlFormulario)).addView(linearCaption);

                    final EditText txt = new EditText(RenuevaActivity.this);
                    txt.setInputType(InputType.TYPE_CLASS_TEXT);
                    txt.setMaxLines(1);

                    txt.setFocusable(false);
                    txt.setPadding(20, 10, 10, 10);
                    // Weight 1 lets the path field take the row width left over beside the folder
                    // button.
                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.weight = 1.0f;
                    params.gravity = Gravity.CENTER_VERTICAL;

                    txt.setLayoutParams(params);
                    txt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            galleryIntent();
                        }
                    });
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        txt.setBackgroundColor(getResources().getColor(R.color.colorrojoRenuevaTxt, getTheme()));
                    } else {
                        txt.setBackgroundColor(getResources().getColor(R.color.colorrojoRenuevaTxt));
                    }
                    txt.setTag(form);

                    lila.addView(txt);
                    ImageButton btn = new ImageButton(this);
                    btn.setClickable(true);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            galleryIntent();
                        }
                    });
                    final LinearLayout linearIcons = new LinearLayout(RenuevaActivity.this);
                    params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Right gravity keeps the folder button at the row's end.
                    lila.setGravity(Gravity.RIGHT);
                    linearIcons.setLayoutParams(params);
                    linearIcons.addView(btn);
                    btn.setPadding(20, 0, 20, 0);
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.setMargins(5, 0, 0, 0);
                    btn.setLayoutParams(params);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        btn.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        btn.setBackgroundColor(Color.TRANSPARENT);
                    }
                    btn.setImageResource(R.mipmap.ic_folder);
                    lila.addView(linearIcons);

                    // The file field is added to formulario so it stays in order, but accAceptar
                    // skips it when collecting answers.
                    formulario.add(txt);
                    txtFichero = txt;
                } else if (Constantes.CAMPO_TIPO_SELECT.equals(form.getType())){
                    LinearLayout linearCaption = new LinearLayout(RenuevaActivity.this);

                    params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(30, 10, 10, 0);
                    linearCaption.setLayoutParams(params);

                    TextView lblRen = new TextView(RenuevaActivity.this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        lblRen.setTextColor(getResources().getColor(R.color.colorAzulFuente, getTheme()));
                    } else {
                        lblRen.setTextColor(getResources().getColor(R.color.colorAzulFuente));
                    }
                    lblRen.setText(form.getTitle());

                    params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lblRen.setLayoutParams(params);
                    linearCaption.addView(lblRen);

                    ((LinearLayout) findViewById(R.id.pnlFormulario)).addView(linearCaption);

                    // The options come from the question content. A Spinner selects its first item
                    // by default, so a non-empty list always gives a value.
                    Spinner sp = new Spinner(RenuevaActivity.this);
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, form.getContent());
                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp.setAdapter(spinnerArrayAdapter);
                    sp.setPadding(30, 10, 40, 10);

                    params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    sp.setLayoutParams(params);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        sp.setBackgroundColor(getResources().getColor(R.color.colorrojoRenuevaTxt, getTheme()));
                    } else {
                        sp.setBackgroundColor(getResources().getColor(R.color.colorrojoRenuevaTxt));
                    }
                    sp.setTag(form);

                    lila.addView(sp);
                    formulario.add(sp);
                }

                ((LinearLayout) findViewById(R.id.pnlFormulario)).addView(lila);
            }
        }

        // The footer text is replaced only when the description provides one.
        if (dto.getFooter() != null && !dto.getFooter().isEmpty()) {
            lblTitulo = findViewById(R.id.txtFooter);
            lblTitulo.setText(dto.getFooter());
        }
    }

    /**
     * Formats the date with a two-digit day, a two-digit month and a four-digit year, separated by
     * slashes, using the device's default locale. Used only by the date dialogs.
     */
    private void updateLabel(EditText editText, Date time) {

        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        editText.setText(sdf.format(time));
    }

    /**
     * Collects one answer per question id from formulario and stops at the first blank one. Then
     * it either warns the user, opens the description's web address and finishes, or submits the
     * answers and file with a progress dialog shown until a callback arrives.
     */
    public void accAceptar() {
        boolean cumple = true;
        HashMap<String, String> values = new HashMap<>();
        for (Object txt : formulario) {
            String key = "", value = "";
            // The file field holds only a display path, so it is left out here. The file travels
            // separately as uriRenueva and fichero.
            if (txt instanceof EditText && txt != txtFichero) {
                key = ((QuestionGetRenove) ((EditText) txt).getTag()).getId();
                value = ((EditText) txt).getText().toString();
            } else if (txt instanceof CheckBox) {
                key = ((QuestionGetRenove) ((CheckBox) txt).getTag()).getId();
                if (((CheckBox) txt).isChecked()) {
                    value = "1";
                } else {
                    value = "0";
                }
            } else if (txt instanceof Spinner) {
                key = ((QuestionGetRenove) ((Spinner) txt).getTag()).getId();
                value = (String) ((Spinner) txt).getSelectedItem();
            } else if (!(txt instanceof Button)) {
                Log.w(RenuevaActivity.class.getName(), "Campo de tipo no reconocido...");
            }

            // Every non-file field is required, and the first blank one ends the loop. For
            // example, an empty text field sets cumple to false and nothing is sent. The file
            // field is exempt, so attaching a file is optional.
            if (value.isEmpty() && !(txt instanceof Button) && txt != txtFichero) {
                cumple = false;
                break;
            }

            if (txt != txtFichero) {
                values.put(key, value);
            }
        }

        if (!cumple) {
            showMessage(getString(R.string.Aviso), getString(R.string.ha_de_rellenar));
        } else if (dto.getWeb() != null && !dto.getWeb().isEmpty()) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(dto.getWeb()));
            startActivity(browserIntent);
            finish();
        } else {
            // This is added after the loop, so it overwrites an answer whose question id is also
            // renovationType.
            values.put("renovationType", dto.getId());

            // The progress dialog opens before the request and is closed in both callbacks.
            muestraProceso(getString(R.string.ejecutando_proceso),
                    getString(R.string.ejecutando_proceso_espere));

            if (txtFichero != null && txtFichero.getTag() != null) {
                // Names the file question even when no file was picked, in which case uriRenueva
                // and fichero are still null.
                values.put("ID_QUESTION", ((QuestionGetRenove) txtFichero.getTag()).getId());
            }

            ocultaTeclado();

            MainModel.renoveNew(RenuevaActivity.this, values, uriRenueva, fichero, new Callback<ResponseRenueva>() {
                @Override
                public void onResponse(Call<ResponseRenueva> call, Response<ResponseRenueva> response) {
                    // An HTTP error status has no body: the proposal was not sent.
                    if (response.body() == null) {
                        // This path ends in onFailure, which closes the progress dialog and shows
                        // the exception message.
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    // A null code counts as success; only a code that differs from CODE_SUCCESS
                    // leads to goToLogin.
                    ocultaProceso();
                    // Only an explicit non-success code sends the user back to login.
                    if (response.body().getCode() != null && response.body().getCode().shortValue() != Constantes.CODE_SUCCESS.shortValue()) {
                        goToLogin();
                        return;
                    }
                    // On success the activity closes after a short confirmation.
                    Toast.makeText(RenuevaActivity.this, getString(R.string.Propuesta_remitida), Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onFailure(Call<ResponseRenueva> call, Throwable t) {
                    ocultaProceso();
                    // The user stays on the form with the answers intact and can press the button
                    // again.
                    Toast.makeText(RenuevaActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result from FilePicker: read access is granted to this app's own package, the URI is
        // kept, and the data goes back to filePicker, which then calls onFilesChosen with the size
        // check.
        if (requestCode == Picker.PICK_FILE && resultCode == Activity.RESULT_OK) {
            grantUriPermission(getPackageName(), data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uriRenueva = data.getData();
            filePicker.submit(data);
        } else if (requestCode == SELECT_FILE_RENUEVA_NUEVA && resultCode == RESULT_OK &&
                null != data && null != data.getData()) {

            // A plain content pick: the content is copied into a local temporary file named by its
            // MIME type's extension, and this path has no size check.
            uriRenueva = data.getData();
            InputStream in = null;

            try {
                final ContentResolver resolver = getContentResolver();
                final MimeTypeMap mime = MimeTypeMap.getSingleton();

                String extension = mime.getExtensionFromMimeType(resolver.getType(uriRenueva));

                // Copy the selected content into a temporary file
                fichero = File.createTempFile("tmp", "." + extension);

                // Copied in 4 KB chunks. Both streams are closed even when opening, reading or
                // writing fails; a failure is logged and the file is dropped.
                OutputStream output = new FileOutputStream(fichero);
                try {
                    in = resolver.openInputStream(uriRenueva);
                    final byte[] buffer = new byte[4 * 1024];
                    int read;

                    while ((read = in.read(buffer)) != -1)
                        output.write(buffer, 0, read);

                    output.flush();
                } finally {
                    output.close();
                    if (in != null) {
                        in.close();
                    }
                }
            } catch (Exception e) {
                Log.e("Exception", "File write failed: " + e.toString());
                fichero = null;
                uriRenueva = null;
            }

            // The field shows the copied file's path, or is cleared after a failure.
            if (txtFichero != null) {
                txtFichero.setText(fichero != null ? fichero.getPath() : "");
            }
        }
    }

    /**
     * Does nothing when external storage is not mounted. With write permission it opens the
     * picker; without it, it asks for permission, and onRequestPermissionsResult calls this method
     * again once permission is granted.
     */
    private void galleryIntent() {
        boolean sdAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (sdAvailable) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                filePicker.pickFile();
            } else {
                requestPermission(this);
            }
        }
    }

    /**
     * Casts the context to Activity, so callers must pass an activity; the only caller passes this
     * one. Both branches send the same request.
     */
    private void requestPermission(Context activityContext) {
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) activityContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions((Activity) activityContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
        } else {
            ActivityCompat.requestPermissions((Activity) activityContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * When permission is granted, the pick starts again without another tap. When it is refused, a
     * toast explains why and the call goes on to the superclass. Other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only one permission is asked for, so a granted result has exactly one entry. An
            // empty array, as when the request is cancelled, counts as a refusal.
            case REQUEST_WRITE_EXTERNAL_STORAGE:
                if ((grantResults.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    galleryIntent();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.permiso_almacenamiento), Toast.LENGTH_SHORT).show();
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;

            default:
                break;
        }
    }
}
