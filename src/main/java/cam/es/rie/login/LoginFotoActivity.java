/*
 * Final photo step of the registration flow. It takes the RegisterParameters passed under
 * "REGISTRO", lets the user pick a photo from the camera or through ImagePicker, and keeps the
 * result as a file in imageFile. On "next" it forwards the parameters plus that file's Uri to
 * ObtenerCodigoActivity or AvisoRegistro, depending on the "no code" checkbox. The photo dialog
 * runs through checkPermission before launching the camera or the picker, and userChoosenTask lets
 * a later permission grant resume the same choice. The class also acts as a Retrofit callback for
 * a register response: on success it stores the password and login and restarts the app at
 * "es.cam.rie.Inicio".
 */
package cam.es.rie.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cam.es.rie.R;
import cam.es.rie.dto.parameters.RegisterParameters;
import cam.es.rie.dto.response.register.ResponseRegister;
import cam.es.rie.main.MainActivity;
import cam.es.rie.servidor.Login;
import cam.es.rie.util.BitmapUtils;
import cam.es.rie.util.Constantes;
import cam.es.rie.util.Preferencias;
import cam.es.rie.util.RieActivity;

import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginFotoActivity extends RieActivity implements Callback<ResponseRegister> {
	/**
	 * Request code that onActivityResult compares against to recognise the camera result.
	 */
	public final static Integer REQUEST_CAMERA_NOTICIA_NUEVA = 1;
	public final static Integer SELECT_FILE_NOTICIA_NUEVA = 2;
    /**
     * The chosen photo as a local file. Null means there is no usable photo, and accNext refuses
     * to continue in that case. A failed write resets it to null.
     */
    File imageFile;
    Uri uri;
	/**
	 * Label of the last option picked in the photo dialog, so onRequestPermissionsResult can
	 * resume it. It starts empty, so before any choice neither the camera branch nor the gallery
	 * branch matches.
	 */
	String userChoosenTask = "";
	ImagePicker imagePicker;
	ImagePickerCallback  imagePickerCallback;
	/**
	 * Registration data built by the earlier steps. accNext adds the access code and device token
	 * before passing it on.
	 */
	RegisterParameters     dtoRegistro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.imagePicker=new ImagePicker(this);
        dtoRegistro = (RegisterParameters)getIntent().getSerializableExtra("REGISTRO");
        try{
            setContentView(R.layout.activity_login_foto);
        }catch (Exception ex){
        	Log.e("Logni", "Error", ex);
        }

        setBackground(R.mipmap.bk_login_6, null);

        Button btnEnviar=findViewById(R.id.btnSiguiente);
        Typeface typeFace= Typeface.createFromAsset(getAssets(),"fonts/Arvo/Arvo-Regular.ttf");
        btnEnviar.setTypeface(typeFace);
        btnEnviar.setTextSize(20);

        TextView lblTitulo=findViewById(R.id.lblTitulo);
        lblTitulo.setTypeface(typeFace);
        lblTitulo.setTextSize(20);

        // Only the first chosen image is used. It is compressed and saved through BitmapUtils,
        // then decoded from the saved file for the preview. A null list is ignored. If
        // compressAndSave throws, imageFile keeps its previous value and the error is only logged.
        this.imagePickerCallback=new ImagePickerCallback() {
			@Override
			public void onImagesChosen(List<ChosenImage> images) {
				if (images!=null){
		        	try{
		        		imageFile=BitmapUtils.compressAndSave((new File(images.get(0).getOriginalPath())).getAbsolutePath());

			        	Bitmap myBitmap= BitmapFactory.decodeFile(imageFile.getAbsolutePath());
			        	ImageView imageView = findViewById(R.id.imgUsuario);
			        	imageView.setImageBitmap(myBitmap);

			        } catch (Exception ex) {
			        	Log.e(Login.class.getName(), "Error al obtener el fic.", ex);
			        }
		        }
			}

			@Override
			public void onError(String message) {

			}
		};

        this.imagePicker.shouldGenerateThumbnails(true);
		// The callback must be attached before pickImage is called; otherwise submit has nowhere
		// to deliver the chosen images.
		this.imagePicker.setImagePickerCallback(imagePickerCallback);

    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are processed; cancelled camera or picker results change
		// nothing.
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode==Picker.PICK_IMAGE_DEVICE){
				// The picker is rebuilt and its callback re-attached if it is missing, so submit
				// still reaches onImagesChosen.
				if (imagePicker == null) {
					imagePicker = new ImagePicker(this);
					imagePicker.setImagePickerCallback(imagePickerCallback);
				}
				// Grants read access on the returned content Uri to this package before the picker
				// reads it in submit.
				this.grantUriPermission(this.getPackageName(),data.getData(),Intent.FLAG_GRANT_READ_URI_PERMISSION);
				imagePicker.submit(data);
			}else if (requestCode == REQUEST_CAMERA_NOTICIA_NUEVA){
				if (resultCode == Activity.RESULT_OK){
					// The camera intent is launched without an output location, so the result
					// carries only the small bitmap in the "data" extra. That bitmap is written as
					// PNG to the cache file "img_picture", replacing any earlier photo; the
					// quality value 100 has no effect for PNG. On failure imageFile becomes null,
					// so accNext asks for a photo again.
					if (data!=null && data.getExtras().get("data")!=null){
						try {
							Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
							ImageView imageView = this.findViewById(R.id.imgUsuario);
							imageView.setImageBitmap(thumbnail);

							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							thumbnail.compress(Bitmap.CompressFormat.PNG, 100, bytes);
							imageFile = new File(getCacheDir(), "img_picture");
							imageFile.createNewFile();
							try (FileOutputStream fo = new FileOutputStream(imageFile)) {
								fo.write(bytes.toByteArray());
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							imageFile = null;
						}
					}
				}
			}
		}


		else if (requestCode == SELECT_FILE_NOTICIA_NUEVA && resultCode == Activity.RESULT_OK && data != null && data.getData() != null ) {
			uri = data.getData();
			try {
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
				ImageView imageView = this.findViewById(R.id.imgUsuario);
				imageView.setImageBitmap(bitmap);    //Seleccionar imagen de la galeria

				imageFile = new File(getCacheDir(),"img_picture");
				imageFile.createNewFile();//Create a new file, specify the path, and the filename which we want to save the file as.

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG,100,bos);

				byte[] bitmapdata = bos.toByteArray();

				//write the bytes in file
				try (FileOutputStream fos = new FileOutputStream(imageFile)) {
					fos.write(bitmapdata);
					fos.flush();
				}

			} catch (IOException e) {
				e.printStackTrace();
				imageFile = null;
			}

		}

	}

	/**
	 * Checks run in a fixed order: terms accepted, then photo present, then access code. An empty
	 * code with "no code" unchecked shows a toast. With "no code" checked, it goes to
	 * ObtenerCodigoActivity with whatever code was typed, possibly empty. Otherwise it goes to
	 * AvisoRegistro with SHOW_MESSAGE false.
	 */
	public void accNext(View view){
		// Hides the soft keyboard before any toast or navigation.
		View viewC = getCurrentFocus();
		if (viewC != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(viewC.getWindowToken(), 0);
		}

		CheckBox chkAceptar = findViewById(R.id.chkAceptarCondiciones);
		if (!chkAceptar.isChecked()) {
			Toast.makeText(this, R.string.aceptar_condiciones, Toast.LENGTH_SHORT).show();
			return;
		}

		if (imageFile == null) {
			Toast.makeText(this, R.string.seleccione_imagen, Toast.LENGTH_SHORT).show();
			return;
		}

		String codigo=((EditText)findViewById(R.id.txtCodAcceso)).getText().toString();
		boolean isNoTengoCodigo = ((CheckBox)findViewById(R.id.chkNoTengoCodigo)).isChecked();

		if (codigo.isEmpty() && !isNoTengoCodigo){
			Toast.makeText(this, R.string.indique_codigo, Toast.LENGTH_SHORT).show();
			return;
		}else if (isNoTengoCodigo){
			Intent intent = new Intent(this,  ObtenerCodigoActivity.class);
			dtoRegistro.setCode(codigo);
			dtoRegistro.setDeviceToken(Preferencias.getDeviceToken(this));
			intent.putExtra("REGISTRO", dtoRegistro);
			intent.putExtra("FICHERO", Uri.fromFile(imageFile));
			startActivity(intent);
			return;
		}

		dtoRegistro.setCode(codigo);
		dtoRegistro.setDeviceToken(Preferencias.getDeviceToken(this));
		Intent intent = new Intent(this,  AvisoRegistro.class);
		intent.putExtra("REGISTRO", dtoRegistro);
		intent.putExtra("FICHERO",    Uri.fromFile(imageFile));
		intent.putExtra("SHOW_MESSAGE",false);
		startActivity(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Only MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE is handled. A denied or empty result does
		// nothing.
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (userChoosenTask.equals(getString(R.string.camara))) {
						cameraIntent();
					} else if (userChoosenTask.equals(getString(R.string.galeria))) {
						galleryIntent();
					}
				}
				break;
			default:
				break;
		}
	}

	public void selectImage(View view) {
		final CharSequence[] items = {getString(R.string.camara), getString(R.string.galeria), getString(R.string.cancelar)};
		AlertDialog.Builder builder = new AlertDialog.Builder(LoginFotoActivity.this);
		builder.setTitle(getString(R.string.seleccionar_foto));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {

				// The permission check runs for every item, including cancel. When it fails, the
				// choice is still stored in userChoosenTask and resumed from
				// onRequestPermissionsResult once the permission is granted.
				boolean result= checkPermission(LoginFotoActivity.this);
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

	private void cameraIntent() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The photo comes back in onActivityResult as the "data" thumbnail.
		startActivityForResult(intent,MainActivity.REQUEST_CAMERA_NOTICIA_NUEVA);
	}


	private void galleryIntent() {
		// The picker delivers its result to onActivityResult as PICK_IMAGE_DEVICE, which hands it
		// to submit and then to onImagesChosen.
		this.imagePicker.pickImage();
	}


	@Override
	public void onResponse(Call<ResponseRegister> call, Response<ResponseRegister> response) {
		ocultaProceso();
		// The body is dereferenced without a null check. Any code other than CODE_SUCCESS shows
		// the server's message instead.
		if (Constantes.CODE_SUCCESS.equals(response.body().getCode())) {
			Preferencias.setPassword(dtoRegistro.getPassword(), this);
			Preferencias.setLogin(response.body().getResponse().getBodyRegister(), this);
			// NEW_TASK with CLEAR_TASK removes the registration screens from the back stack.
			startActivity(new Intent("es.cam.rie.Inicio").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK));
		}else{
			this.showMessage(getString(R.string.Aviso),
					response.body().getResponse().getBodyRegister().getMessage());
		}
	}

	@Override
	public void onFailure(Call<ResponseRegister> call, Throwable t) {
		// Failure only hides the progress indicator; no message is shown.
		ocultaProceso();
	}
}
