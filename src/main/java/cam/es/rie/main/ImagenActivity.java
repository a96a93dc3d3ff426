/*
 * Shows full-screen the image whose URL arrives in the "Imagen" extra. Glide loads it as a bitmap
 * into a SimpleTarget, and that target's callback both hides the progress view and puts the bitmap
 * into the ImageView.
 */
package cam.es.rie.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cam.es.rie.R;
import cam.es.rie.util.RieActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Muestra a pantalla completa la imagen cuya URL llega en el extra "Imagen".
 */
public class ImagenActivity extends RieActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagen);

        // Loading into a SimpleTarget instead of straight into the ImageView gives a callback at
        // the moment the bitmap is ready. That callback is the only place where the progress view
        // is hidden.
        Glide.with(this)
                .load(getIntent().getStringExtra("Imagen"))
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // El spinner se oculta solo cuando llega la imagen.
                        findViewById(R.id.progress).setVisibility(View.GONE);
                        ((ImageView) findViewById(R.id.imgImagen)).setImageBitmap(resource);
                    }
                });
    }
}
