/*
 * Shows the profile of one member passed in by the caller: picture, main expert skill, name, city,
 * e-mail, languages, tags, and a list of the member's actions with like, dislike and love toggles.
 * onCreate reads the member and requests the detail, with the activity itself as the callback, and
 * onResponse rebuilds every view from that answer. A click on a reaction sends a new or delete
 * request. On success it requests the detail again, so the same onResponse redraws the list with
 * fresh counts. Every response and failure path hides the progress dialog opened before each
 * request.
 */
package cam.es.rie.main.usuarios;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import cam.es.rie.R;
import cam.es.rie.dto.response.login.Action;
import cam.es.rie.dto.response.main.noticias.ResponseNoticiaReaction;
import cam.es.rie.dto.response.main.usuarios.BodyUsuarioDetalle;
import cam.es.rie.dto.response.main.usuarios.BodyUsuarios;
import cam.es.rie.dto.response.main.usuarios.ResponseUsuarioDetalle;
import cam.es.rie.dto.response.skill.BodySkillFamilia;
import cam.es.rie.dto.response.skill.Skill;
import cam.es.rie.servidor.LoginModel;
import cam.es.rie.servidor.MainModel;
import cam.es.rie.util.Codificador;
import cam.es.rie.util.Constantes;
import cam.es.rie.util.Preferencias;
import cam.es.rie.util.RieActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class UsuarioDetalleActivity extends RieActivity implements Callback<ResponseUsuarioDetalle> {

    /**
     * Replaced in onCreate by the intent extra; its hash identifies the member for the first
     * detail request and for every reload after a reaction.
     */
    BodyUsuarios user = new BodyUsuarios();
    /**
     * Holds the last successfully parsed detail and is overwritten on each successful response.
     */
    BodyUsuarioDetalle userDetalle = new BodyUsuarioDetalle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usuario_detalle);

        // The image spinner stays hidden until a successful answer arrives, where it is shown
        // while the picture loads.
        findViewById(R.id.progress).setVisibility(View.GONE);

        // Expects the caller to put a serializable BodyUsuarios under the key "USUARIO".
        user = (BodyUsuarios)getIntent().getSerializableExtra("USUARIO");

        // The dialog opened here is closed by ocultaProceso in onResponse or onFailure.
        muestraProceso(getString(R.string.ejecutando_proceso), getString(R.string.ejecutando_proceso_espere));
        MainModel.getUsuarioDetalle(this, user.getHash(), this);
    }

    @Override
    public void onResponse(Call<ResponseUsuarioDetalle> call, Response<ResponseUsuarioDetalle> response) {
        // A null body (HTTP error status) is handled like a failure.
        if (response.body() == null) {
            onFailure(call, new HttpException(response));
            return;
        }
        ocultaProceso();
        // Compared with equals, so the code returned by the body must be the same boxed type as
        // CODE_SUCCESS to count as success.
        if (Constantes.CODE_SUCCESS.equals(response.body().getCode())) {
            findViewById(R.id.progress).setVisibility(View.VISIBLE);

            userDetalle = response.body().getResponseBodyUsuarioDetalle().getBodyUsuarioDetalle();

            //Imagen
            // A member without a picture has no image: the spinner is hidden at once.
            if (userDetalle.getImage() != null) {
                // The getCut2 picture is decoded as a bitmap, scaled to 130 by 130 and
                // centre-cropped. The SimpleTarget callback both sets it on the view and hides the
                // spinner.
                Glide.with(UsuarioDetalleActivity.this).load(userDetalle.getImage().getCut2()).asBitmap().override(130, 130).centerCrop()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                findViewById(R.id.progress).setVisibility(View.GONE);
                                ((ImageView)findViewById(R.id.imgUsuario)).setImageBitmap(resource);
                            }
                        });
            } else {
                findViewById(R.id.progress).setVisibility(View.GONE);
            }

            //Experiencia
            ((TextView) findViewById(R.id.lblExperiencia)).setText("");
            // The skill catalogue for the first configured language; it is used both here and for
            // the tags below to show a translated name instead of the server text.
            List<BodySkillFamilia> aportaciones = LoginModel.getSkills(this, Preferencias.getLanguage(this)[0]);
            boolean encontrado = false;
            for (BodySkillFamilia traduFami : aportaciones) {
                for (Skill sk : traduFami.getSkills()) {
                    // Only the first expert skill is shown; its string code is parsed to an int
                    // and compared with each catalogue code. A non-numeric code makes the parse
                    // throw NumberFormatException.
                    if (sk.getCodSkill() == new Integer(userDetalle.getExpertSkills()[0].getCode()).intValue()) {
                        ((TextView) findViewById(R.id.lblExperiencia)).setText(sk.getDesSkill().toUpperCase());
                        encontrado = true;
                        // Leaves the inner loop; the flag then stops the outer loop too, so the
                        // first matching catalogue entry wins.
                        break;
                    }
                }
                if (encontrado) {
                    break;
                }
            }
            // When the code is not in the catalogue, the server's own description is shown
            // instead.
            if (!encontrado) {
                ((TextView) findViewById(R.id.lblExperiencia)).setText(userDetalle.getExpertSkills()[0].getDescripcion());
            }

            //Datos personales
            ((TextView) findViewById(R.id.lblNombre)).setText(userDetalle.getName() + " " + userDetalle.getSurname());
            ((TextView) findViewById(R.id.lblCiudad)).setText(userDetalle.getCity() + ", " + userDetalle.getCountry());
            ((TextView) findViewById(R.id.lblCuenta)).setText(userDetalle.getEmail());

            //Idiomas conocidos
            String idiomas = "";
            // A null or empty language array leaves the label empty.
            if (userDetalle.getLanguage() != null && userDetalle.getLanguage().length > 0) {
                for (String idioma : userDetalle.getLanguage()) {
                    // The separator goes before every item except the first, so two codes give
                    // "first, second".
                    if (!idiomas.isEmpty()) {
                        idiomas += ", ";
                    }
                    // Converts the language code into its display name before appending it.
                    idioma = Codificador.getIdiomaDescripcion(idioma, this);
                    idiomas += idioma;
                }
            }
            ((TextView) findViewById(R.id.lblIdiomas)).setText(idiomas);

            //Etiquetas
            String aportacion = "";
            // Records the tag codes already written, so a repeated code appears once; codes "3",
            // "5", "3" give two entries. Only the keys are read.
            HashMap<String, String> mapa = new HashMap<>();
            for (BodySkillFamilia skill : userDetalle.getSkills()) {
                // Tags with a null or empty code are skipped entirely and add no separator.
                if (skill.getCode() != null && !skill.getCode().isEmpty() && !mapa.containsKey(skill.getCode())) {
                    if (!aportacion.isEmpty()) {
                        aportacion += ", ";
                    }
                    // The flag is reused from the experience lookup and must be reset for each
                    // tag; otherwise an earlier match would hide the fallback.
                    encontrado = false;
                    for (BodySkillFamilia traduFami : aportaciones) {
                        for (Skill sk : traduFami.getSkills()) {
                            if (sk.getCodSkill() == new Integer(skill.getCode()).intValue()) {
                                aportacion += sk.getDesSkill().toUpperCase();
                                encontrado = true;
                                break;
                            }
                        }
                        if (encontrado) {
                            break;
                        }
                    }
                    // Falls back to the server description for codes not in the catalogue, as for
                    // the experience label.
                    if (!encontrado) {
                        aportacion += skill.getDescripcion();
                    }
                    mapa.put(skill.getCode(), skill.getDescripcion());
                }
            }
            ((TextView) findViewById(R.id.lblEtiquetas)).setText(aportacion);

            //Acciones realizadas
            LayoutInflater inflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Container for the action rows.
            LinearLayout main = findViewById(R.id.itemAccionRealizada);
            // Clears the rows from the previous render, because this method runs again after every
            // reaction change and would otherwise duplicate them.
            main.removeAllViewsInLayout();
            for (final Action action : userDetalle.getActions()) {
                // Inflated without a parent and attached to the container at the end of the loop.
                final View vista = inflater.inflate(R.layout.item_accion_realizada, null);

                ((TextView)vista.findViewById(R.id.lblAccion)).setText(action.getText());
                // A null count leaves the text the layout defines.
                if (action.getLikes() != null) {
                    ((TextView)vista.findViewById(R.id.lblMeGusta)).setText(action.getLikes().toString());
                }
                if (action.getDislikes() != null) {
                    ((TextView)vista.findViewById(R.id.lblNoMeGusta)).setText(action.getDislikes().toString());
                }
                if (action.getLoves() != null) {
                    ((TextView)vista.findViewById(R.id.lblLoAmo)).setText(action.getLoves().toString());
                }
                ((RadioGroup)vista.findViewById(R.id.toggleGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener () {
                    @Override
                    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                        // Makes the three toggles behave like radio buttons: only the child whose
                        // id equals checkedId stays checked, and the others are unchecked.
                        for (int j = 0; j < group.getChildCount(); j++) {
                            if (group.getChildAt(j) instanceof ToggleButton) {
                                ToggleButton view = (ToggleButton) group.getChildAt(j);
                                if (view != null) {
                                    view.setChecked(view.getId() == checkedId);
                                }
                            }
                        }
                    }
                });
                ((ToggleButton)vista.findViewById(R.id.btnLike)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // isChecked already reflects the click, so an unchecked button means the
                        // user removed the reaction and a delete is sent. Type "1" is like,
                        // matching the value read when the row is built.
                        if (((ToggleButton)v).isChecked() == false) {
                            ((ToggleButton)v).setChecked(false);
                            muestraProceso(getString(R.string.ejecutando_proceso), getString(R.string.ejecutando_proceso_espere));
                            // On success the detail is fetched again, so onResponse rebuilds the
                            // rows. On failure only the dialog is hidden, and the toggle keeps its
                            // clicked state.
                            MainModel.actionReactionDelete(UsuarioDetalleActivity.this, action.getId(), "1", new Callback<ResponseNoticiaReaction>() {
                                @Override
                                public void onResponse(Call<ResponseNoticiaReaction> call, Response<ResponseNoticiaReaction> response) {
                                    ocultaProceso();
                                    MainModel.getUsuarioDetalle(UsuarioDetalleActivity.this, user.getHash(), UsuarioDetalleActivity.this);
                                }

                                @Override
                                public void onFailure(Call<ResponseNoticiaReaction> call, Throwable t) {
                                    ocultaProceso();
                                }
                            });
                        } else {
                            ((ToggleButton)v).setChecked(true);
                            ((RadioGroup)vista.findViewById(R.id.toggleGroup)).check(v.getId());
                            // After check(v.getId()) the group listener has unchecked the other
                            // two toggles, so the row shows a single reaction before the request
                            // is sent.
                            muestraProceso(getString(R.string.ejecutando_proceso), getString(R.string.ejecutando_proceso_espere));
                            MainModel.actionReactionNew(UsuarioDetalleActivity.this, action.getId(), "1", new Callback<ResponseNoticiaReaction>() {
                                @Override
                                public void onResponse(Call<ResponseNoticiaReaction> call, Response<ResponseNoticiaReaction> response) {
                                    ocultaProceso();
                                    MainModel.getUsuarioDetalle(UsuarioDetalleActivity.this, user.getHash(), UsuarioDetalleActivity.this);
                                }

                                @Override
                                public void onFailure(Call<ResponseNoticiaReaction> call, Throwable t) {
                                    ocultaProceso();
                                }
                            });
                        }
                    }
                });
                ((ToggleButton)vista.findViewById(R.id.btnDislike)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Same flow as the like button, with reaction type "2" for dislike.
                        if (((ToggleButton)v).isChecked() == false) {
                            ((ToggleButton)v).setChecked(false);
                            muestraProceso(getString(R.string.ejecutando_proceso), getString(R.string.ejecutando_proceso_espere));
                            MainModel.actionReactionDelete(UsuarioDetalleActivity.this, action.getId(), "2", new Callback<ResponseNoticiaReaction>() {
                                @Override
                                public void onResponse(Call<ResponseNoticiaReaction> call, Response<ResponseNoticiaReaction> response) {
                                    ocultaProceso();
                                    MainModel.getUsuarioDetalle(UsuarioDetalleActivity.this, user.getHash(), UsuarioDetalleActivity.this);
                                }

                                @Override
                                public void onFailure(Call<ResponseNoticiaReaction> call, Throwable t) {
                                    ocultaProceso();
                                }
                            });
                        } else {
                            ((ToggleButton)v).setChecked(true);
                            ((RadioGroup)vista.findViewById(R.id.toggleGroup)).check(v.getId());
                            muestraProceso(getString(R.string.ejecutando_proceso), getString(R.string.ejecutando_proceso_espere));
                            // Adds a dislike. After the reload the rows are rebuilt from the
                            // server's state.
                            MainModel.actionReactionNew(UsuarioDetalleActivity.this, action.getId(), "2", new Callback<ResponseNoticiaReaction>() {
                                @Override
                                public void onResponse(Call<ResponseNoticiaReaction> call, Response<ResponseNoticiaReaction> response) {
                                    ocultaProceso();
                                    MainModel.getUsuarioDetalle(UsuarioDetalleActivity.this, user.getHash(), UsuarioDetalleActivity.this);
                                }

                                @Override
                                public void onFailure(Call<ResponseNoticiaReaction> call, Throwable t) {
                                    ocultaProceso();
                                }
                            });
                        }
                    }
                });
                ((ToggleButton)vista.findViewById(R.id.btnLove)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Same flow as the like button, with reaction type "0" for love.
                        if (((ToggleButton)v).isChecked() == false) {
                            ((ToggleButton)v).setChecked(false);
                            muestraProceso(getString(R.string.ejecutando_proceso), getString(R.string.ejecutando_proceso_espere));
                            MainModel.actionReactionDelete(UsuarioDetalleActivity.this, action.getId(), "0", new Callback<ResponseNoticiaReaction>() {
                                @Override
                                public void onResponse(Call<ResponseNoticiaReaction> call, Response<ResponseNoticiaReaction> response) {
                                    ocultaProceso();
                                    MainModel.getUsuarioDetalle(UsuarioDetalleActivity.this, user.getHash(), UsuarioDetalleActivity.this);
                                }

                                @Override
                                public void onFailure(Call<ResponseNoticiaReaction> call, Throwable t) {
                                    ocultaProceso();
                                }
                            });
                        } else {
                            ((ToggleButton)v).setChecked(true);
                            ((RadioGroup)vista.findViewById(R.id.toggleGroup)).check(v.getId());
                            muestraProceso(getString(R.string.ejecutando_proceso), getString(R.string.ejecutando_proceso_espere));
                            // Adds a love reaction. After the reload the rows are rebuilt from the
                            // server's state.
                            MainModel.actionReactionNew(UsuarioDetalleActivity.this, action.getId(), "0", new Callback<ResponseNoticiaReaction>() {
                                @Override
                                public void onResponse(Call<ResponseNoticiaReaction> call, Response<ResponseNoticiaReaction> response) {
                                    ocultaProceso();
                                    MainModel.getUsuarioDetalle(UsuarioDetalleActivity.this, user.getHash(), UsuarioDetalleActivity.this);
                                }

                                @Override
                                public void onFailure(Call<ResponseNoticiaReaction> call, Throwable t) {
                                    ocultaProceso();
                                }
                            });
                        }
                    }
                });
                // Sets the initial toggle from the server's reaction: 0 is love, 1 is like and 2
                // is dislike. Any other value leaves all three unchecked. setChecked does not
                // trigger the click listeners, so no request is sent.
                if (action.getReaction().intValue() == 0) {
                    ((ToggleButton)vista.findViewById(R.id.btnLove)).setChecked(true);
                }
                if (action.getReaction().intValue() == 1) {
                    ((ToggleButton)vista.findViewById(R.id.btnLike)).setChecked(true);
                }
                if (action.getReaction().intValue() == 2) {
                    ((ToggleButton)vista.findViewById(R.id.btnDislike)).setChecked(true);
                }

                // The row is added only after its listeners and initial state are set.
                main.addView(vista);
            }
        } else {
            // A non-success code shows the title and message carried in the same detail body.
            showMessage(response.body().getResponseBodyUsuarioDetalle().getBodyUsuarioDetalle().getTitle(), response.body().getResponseBodyUsuarioDetalle().getBodyUsuarioDetalle().getMessage());
        }
    }

    /**
     * Hides the dialog only, so the screen keeps whatever was drawn by the last successful
     * response.
     */
    @Override
    public void onFailure(Call<ResponseUsuarioDetalle> call, Throwable t) {
        ocultaProceso();
    }
}
