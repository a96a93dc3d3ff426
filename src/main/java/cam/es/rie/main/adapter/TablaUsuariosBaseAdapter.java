/*
 * Binds an array of users to a RecyclerView, one item_usuario_main row each, showing name, city
 * and country, the translated first expert skill and a Glide-loaded picture. The constructor loads
 * the skill families for the current language and turns a null array into an empty one. Each bind
 * first clears the previous image load and texts, because rows are reused. Tapping a row opens the
 * user's detail screen with that user as the "USUARIO" extra.
 */
package cam.es.rie.main.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cam.es.rie.R;
import cam.es.rie.dto.response.main.usuarios.BodyUsuarios;
import cam.es.rie.dto.response.skill.BodySkillFamilia;
import cam.es.rie.dto.response.skill.Skill;
import cam.es.rie.main.usuarios.UsuarioDetalleActivity;
import cam.es.rie.servidor.LoginModel;
import cam.es.rie.util.Preferencias;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TablaUsuariosBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Never null after construction; positions index it directly.
   */
  public BodyUsuarios[] usuarios;
  List<BodySkillFamilia> aportaciones = new ArrayList<>();
  private Activity activity;
  /**
   * Glide request manager bound to the activity, so loads follow its lifecycle.
   */
  private RequestManager requestManager;

  public TablaUsuariosBaseAdapter(Activity activity, BodyUsuarios[] usuarios) {
    this.activity = activity;
    this.usuarios = usuarios;
    requestManager = Glide.with(this.activity);
    aportaciones = LoginModel.getSkills(activity, Preferencias.getLanguage(activity)[0]);
    // A null array becomes empty, so getItemCount returns 0 instead of throwing.
    if (this.usuarios == null) {
      this.usuarios = new BodyUsuarios[] {};
    }
  }

  /**
   * Rows use TablaPostHomeAdapter.ViewHolder; this adapter reaches its views only through
   * itemView.
   */
  @Override
  public TablaPostHomeAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
    View v;
    activity.getLayoutInflater();
    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_usuario_main, parent, false);
    TablaPostHomeAdapter.ViewHolder vh = new TablaPostHomeAdapter.ViewHolder(v);
    return vh;
  }

  @Override
  public void onViewRecycled(RecyclerView.ViewHolder holder) {
    super.onViewRecycled(holder);
    try {
      Glide.clear((View) ((View) holder.itemView).findViewById(R.id.imgUsuario));
    } catch (Exception e) {

    }
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    final BodyUsuarios usuario = usuarios[position];

    // The old load is cancelled and both bitmap and drawable are cleared, so the previous user's
    // picture never shows while the new one loads. txtSkill is blanked for the same reason.
    Glide.clear((View) ((View) holder.itemView).findViewById(R.id.imgUsuario));
    ((ImageView) (holder.itemView.findViewById(R.id.imgUsuario))).setImageBitmap(null);
    ((ImageView) (holder.itemView.findViewById(R.id.imgUsuario))).setImageDrawable(null);

    ((TextView) holder.itemView.findViewById(R.id.txtUsuario)).setText(
        usuario.getName() + " " + usuario.getSurname());
    ((TextView) holder.itemView.findViewById(R.id.txtCiudad)).setText(
        usuario.getCity() + " - " + usuario.getCountry());
    ((TextView) holder.itemView.findViewById(R.id.txtSkill)).setText("");

    // The first expert skill must be a Map whose "code" is a numeric string: "12" shows the
    // desSkill of the skill with codSkill 12. With no match, its "descripcion" is shown. Any
    // exception, such as a non-Map element or a non-numeric code, is logged and leaves txtSkill
    // empty.
    if (usuario.getExpertSkills().length > 0) {
      boolean encontrado = false;
      try {
        for (BodySkillFamilia traduFami : aportaciones) {
          for (Skill sk : traduFami.getSkills()) {
            if (sk.getCodSkill() == new Integer(
                (String) ((Map<String, String>) usuario.getExpertSkills()[0]).get("code"))
                .intValue()) {
              ((TextView) holder.itemView.findViewById(R.id.txtSkill)).setText(sk.getDesSkill());
              encontrado = true;
              break;
            }
          }
          if (encontrado) break;
        }
        // Si no lo encuentra coge la descripcion predeterminada
        if (!encontrado) {
          ((TextView) holder.itemView.findViewById(R.id.txtSkill)).setText(
              ((Map<String, String>) usuario.getExpertSkills()[0]).get("descripcion"));
        }
      } catch (Exception ex) {
        Log.e(TablaUsuariosBaseAdapter.class.getName(), "Error en la speciallSkill", ex);
      }
    }

    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The user is read from the array when the row is tapped, at the position captured at bind
        // time.
        BodyUsuarios o = (BodyUsuarios) usuarios[position];
        Intent intent = new Intent(activity, UsuarioDetalleActivity.class);
        intent.putExtra("USUARIO", o);
        activity.startActivity(intent);
      }
    });

    Glide.clear((View) ((View) holder.itemView).findViewById(R.id.imgUsuario));
    // The image is decoded to a 200x200 center-cropped bitmap. The spinner is hidden only when the
    // image is ready, or at once for a member without a picture. The load is bound to the view, so
    // rebinding the row replaces it and a late one never lands on the reused row.
    if (usuario.getImage() != null) {
      // Loads the cut4 picture.
      requestManager.load(usuario.getImage().getCut4()).asBitmap().override(200, 200).centerCrop()
          .into(new BitmapImageViewTarget((ImageView) holder.itemView.findViewById(R.id.imgUsuario)) {
            @Override public void onResourceReady(Bitmap resource,
                GlideAnimation<? super Bitmap> glideAnimation) {
              (holder.itemView.findViewById(R.id.progress)).setVisibility(View.GONE);
              super.onResourceReady(resource, glideAnimation);
            }
          });
    } else {
      (holder.itemView.findViewById(R.id.progress)).setVisibility(View.GONE);
    }
  }

  @Override public int getItemCount() {
    // One row per array element.
    return usuarios.length;
  }

  @Override public long getItemId(int i) {
    // The position serves as the id.
    return i;
  }

  /**
   * Keeps the row's root view in vista.
   */
  public static class ViewHolder extends RecyclerView.ViewHolder {
    public View vista;

    public ViewHolder(View v) {
      super(v);
      vista = v;
    }
  }
}
