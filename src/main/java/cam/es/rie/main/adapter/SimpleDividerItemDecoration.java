package cam.es.rie.main.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Línea fina de separación bajo cada fila de un RecyclerView.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint pincel = new Paint();

    /**
     * Grosor de la línea en píxeles (1dp).
     */
    private final int grosor;

    /**
     * Línea gris, para las pantallas de configuración.
     */
    public SimpleDividerItemDecoration(Context contexto) {
        this(contexto, false);
    }

    /**
     * @param isLogin true en las pantallas del registro, sobre fondo de imagen: línea blanca.
     */
    public SimpleDividerItemDecoration(Context contexto, boolean isLogin) {
        pincel.setColor(isLogin ? Color.WHITE : Color.LTGRAY);
        grosor = Math.max(1, Math.round(contexto.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, grosor);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int izquierda = parent.getPaddingLeft();
        int derecha = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View fila = parent.getChildAt(i);
            int arriba = fila.getBottom() + ((RecyclerView.LayoutParams) fila.getLayoutParams()).bottomMargin;
            c.drawRect(izquierda, arriba, derecha, arriba + grosor, pincel);
        }
    }
}
