package cam.es.rie.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Utilidades para el tratamiento de las imágenes que se envían al servidor.
 */
public class BitmapUtils {

    /**
     * Reduce la imagen a Constantes.DESIRE_WIDTH x Constantes.DESIRE_HEIGTH como máximo (sin
     * perder la proporción) y la guarda como JPEG en un fichero temporal de no más de
     * Constantes.MAX_SIZE_PHOTES_KB.
     *
     * @param path ruta de la imagen original, que no se modifica.
     * @return fichero con la imagen comprimida.
     * @throws IOException si la imagen no se puede leer o guardar.
     */
    public static File compressAndSave(String path) throws IOException {
        // Primero solo las dimensiones, para decodificar ya submuestreada
        BitmapFactory.Options opciones = new BitmapFactory.Options();
        opciones.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opciones);
        int muestra = 1;
        while (opciones.outWidth / (muestra * 2) >= Constantes.DESIRE_WIDTH
                && opciones.outHeight / (muestra * 2) >= Constantes.DESIRE_HEIGTH) {
            muestra *= 2;
        }
        opciones = new BitmapFactory.Options();
        opciones.inSampleSize = muestra;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opciones);
        if (bitmap == null) {
            throw new IOException("No se puede leer la imagen " + path);
        }

        // Escalado final (solo se reduce)
        float escala = Math.min((float) Constantes.DESIRE_WIDTH / bitmap.getWidth(),
                (float) Constantes.DESIRE_HEIGTH / bitmap.getHeight());
        if (escala < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * escala)),
                    Math.max(1, Math.round(bitmap.getHeight() * escala)), true);
        }

        // Se baja la calidad hasta quedar por debajo del tamaño máximo
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int calidad = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, calidad, bytes);
        while (bytes.size() > Constantes.MAX_SIZE_PHOTES_KB * 1024 && calidad > 10) {
            calidad -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, calidad, bytes);
        }

        File fichero = File.createTempFile("rie_", ".jpg");
        FileOutputStream fos = new FileOutputStream(fichero);
        try {
            fos.write(bytes.toByteArray());
        } finally {
            fos.close();
        }
        return fichero;
    }
}
