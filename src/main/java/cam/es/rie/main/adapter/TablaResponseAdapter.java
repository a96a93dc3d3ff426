/*
 * Shows a single-choice list: a header row whose title uses a font loaded from assets, then one
 * radio button per entry of the response body. The selected row is held in posSel as a list
 * position and is read only when rows bind. A change made through setPosSel shows up only after
 * the rows are bound again.
 */
package cam.es.rie.main.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import cam.es.rie.R;
import cam.es.rie.dto.response.renove.getRenove.BodyGetRenove;
import cam.es.rie.dto.response.renove.getRenove.ResponseBodyGetRenove;
import cam.es.rie.util.RieActivity;

public class TablaResponseAdapter extends BaseAdapter {
  private final int TIPO_CABECERA = 0;
  private final int TIPO_LISTADO = 1;
  /**
   * Starts at 0, the header position, so no radio button is checked at first.
   */
  int posSel = 0;
  ResponseBodyGetRenove response;
  RieActivity activity;

  public TablaResponseAdapter(RieActivity activity, ResponseBodyGetRenove response) {
    this.activity = activity;
    this.response = response;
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
  public boolean isEnabled (int position) {
    // The header row is disabled, so only entries can be clicked.
    return  (position==0) ? false : super.isEnabled(position);
  }

  @Override
  public int getCount() {
    // A null response or body leaves just the header; a body of 3 entries gives 4 rows.
    return response!=null && response.getBody() != null ? response.getBody().length+1 : 1;
  }

  public int getPosSel() {
    return posSel;
  }

  public void setPosSel(int posSel) {
    this.posSel = posSel;
  }

  @Override
  public Object getItem(int i) {
    // A new empty placeholder is made on each call for the header row.
    return i == 0 ? new BodyGetRenove() : response.getBody()[i-1];
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    int tipo = getItemViewType (position);
    View view = null;
    if (tipo==TIPO_CABECERA) {
      if (convertView != null)
        view = convertView;
      else
        view = inflater.inflate(R.layout.item_renove_header, parent, false);
      //cambiamos la fuente
      TextView lblTitulo = view.findViewById(R.id.lblTitulo);
      // The font is loaded from assets on every header bind, before the title size is set.
      Typeface typeFace = Typeface.createFromAsset(activity.getAssets(), "fonts/Arvo/Arvo-Regular.ttf");
      lblTitulo.setTypeface(typeFace);
      lblTitulo.setTextSize(26);

    }
    else {
      if (convertView != null)
        view = convertView;
      else
        view = inflater.inflate(R.layout.item_renove, parent, false);

      ((RadioButton)view.findViewById(R.id.rbRenove)).setText(response.getBody()[position-1].getTitle());
      ((RadioButton)view.findViewById(R.id.rbRenove)).setTag(position-1);
      //sacamos el estado
      if (position==posSel)  ((RadioButton)view.findViewById(R.id.rbRenove)).setChecked(true);
      else  ((RadioButton)view.findViewById(R.id.rbRenove)).setChecked(false);
    }

    return view;
  }


}
