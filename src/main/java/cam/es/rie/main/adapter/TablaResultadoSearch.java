/*
 * Feeds a list view with search results, showing all posts of the response first and then all
 * users, in two row layouts. A position below the post count is a post and any later one a user,
 * offset by that count; the type, count, item and view methods all use this split. Post rows load
 * avatar and picture with Picasso and fetch post details again on tap. Edit and delete appear only
 * on the logged-in user's own posts. User rows translate the first expert skill through the skill
 * families loaded in the constructor.
 */
package cam.es.rie.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cam.es.rie.R;
import cam.es.rie.dto.response.login.BodyLogin;
import cam.es.rie.dto.response.main.noticias.NoticiaDetalleActivity;
import cam.es.rie.dto.response.main.noticias.ResponseNoticiaNueva;
import cam.es.rie.dto.response.search.Post;
import cam.es.rie.dto.response.search.Response;
import cam.es.rie.dto.response.search.User;
import cam.es.rie.dto.response.skill.BodySkillFamilia;
import cam.es.rie.dto.response.skill.Skill;
import cam.es.rie.main.MainActivity;
import cam.es.rie.main.noticias.NoticiaEditActivity;
import cam.es.rie.servidor.LoginModel;
import cam.es.rie.servidor.MainModel;
import cam.es.rie.util.Preferencias;
import cam.es.rie.util.RieActivity;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.HttpException;

public class TablaResultadoSearch extends BaseAdapter {
	/**
	 * Its body supplies the posts and users lists; both are read again on every call, so they must
	 * not be null.
	 */
	Response dto = new Response();
	RieActivity activity;
	private final int TIPO_POST = 0;
	private final int TIPO_USUARIO = 1;
	/**
	 * Skill families for the first language in Preferencias, loaded once here. A user row's first
	 * expert skill code is matched against these.
	 */
	List<BodySkillFamilia> aportaciones = new ArrayList<>();

	public TablaResultadoSearch(Response dto, RieActivity activity) {
		this.dto = dto;
		this.activity = activity;
		aportaciones = LoginModel.getSkills(activity,Preferencias.getLanguage(activity)[0]);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * With 3 posts and 2 users, positions 0 to 2 give TIPO_POST and 3 to 4 give TIPO_USUARIO.
	 * Since getViewTypeCount returns 2, the list recycles each layout only into rows of its own
	 * type.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position < dto.getBody().getPosts().size()) {
			return TIPO_POST;
		} else {
			return TIPO_USUARIO;
		}
	}

	@Override
	public int getCount() {
		return dto.getBody().getPosts().size() + dto.getBody().getUsers().size();
	}

	@Override
	public Object getItem(int i) {
		// Same split as the type: with 3 posts, position 4 returns users index 1.
		return i < dto.getBody().getPosts().size() ? dto.getBody().getPosts().get(i) : dto
				.getBody().getUsers().get(i - dto.getBody().getPosts().size());
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		// The view is inflated only when none is recycled. Every field is set on each call,
		// because a reused view still shows the last row bound to it.
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int tipo = getItemViewType(i);
		
		if (tipo == TIPO_POST) {
			// Si es una noticia
			if (view == null) {
				view = inflater.inflate(R.layout.item_result_post, viewgroup, false);
			}
			final View vistaPost = view;
			final Post dtoPost = dto.getBody().getPosts().get(i);
			if(dtoPost.getUser().getImage() != null && dtoPost.getUser().getImage().getCut3() != null && !dtoPost.getUser().getImage().getCut3().isEmpty()){
				// The avatar's cut3 image is loaded into imgUsuario, and the spinner is hidden
				// once it arrives. With no image the spinner is hidden at once.
				Picasso.with(activity).load(dtoPost.getUser().getImage().getCut3())
						.into((ImageView) view.findViewById(R.id.imgUsuario), new Callback() {

					@Override
					public void onSuccess() {
						vistaPost.findViewById(R.id.progress).setVisibility(View.GONE);
					}

					@Override
					public void onError() {

					}
				});
			} else {
				vistaPost.findViewById(R.id.progress).setVisibility(View.GONE);
			}
			view.findViewById(R.id.pnlNoticias).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Details are fetched by post id on each tap. The detail screen opens only
					// when the body holds a nested noticia, which is passed as the "NOTICIA"
					// extra.
					MainModel.postDetails(activity, dtoPost.getId(), new retrofit2.Callback<ResponseNoticiaNueva>() {
						@Override
						public void onResponse(Call<ResponseNoticiaNueva> call, retrofit2.Response<ResponseNoticiaNueva> response) {
							// An HTTP error status has no body and is reported like a failure.
							if (response.body() == null) {
								onFailure(call, new HttpException(response));
								return;
							}
							if (response.body() != null && response.body().getResponseNoticiaNueva() != null &&
									response.body().getResponseNoticiaNueva().getBodyNoticia() != null) {
								Intent intent = new Intent(activity, NoticiaDetalleActivity.class);
								intent.putExtra("NOTICIA", response.body().getResponseNoticiaNueva().getBodyNoticia());
								activity.startActivity(intent);
							}
						}

						@Override
						public void onFailure(Call<ResponseNoticiaNueva> call, Throwable t) {
							// On failure the activity's progress indicator is hidden and the
							// user is told.
							activity.ocultaProceso();
							activity.showMessage(activity.getString(R.string.error), activity.getString(R.string.error));
						}
					});
				}
			});

			// Needs a stored login. Both branches set visibility because a recycled view may come
			// from a post by another author.
			BodyLogin loginDto =  Preferencias.getLogin(activity);
			if(loginDto.getHash().equals(dtoPost.getUser().getHash())){
				view.findViewById(R.id.btnEditar).setVisibility(View.VISIBLE);
				view.findViewById(R.id.btnBorrar).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.btnEditar).setVisibility(View.GONE);
				view.findViewById(R.id.btnBorrar).setVisibility(View.GONE);
			}

			view.findViewById(R.id.btnEditar).setTag(dto);
			view.findViewById(R.id.btnEditar).setOnClickListener(new View.OnClickListener() {
				public void onClick(View botton) {
					// The current post is fetched again and opened for editing with
					// MainActivity.MODIFICACION_NOTICIA, so the calling activity gets the result.
					// A body without ResponseNoticiaNueva does nothing.
					MainModel.postDetails(activity, dtoPost.getId(), new retrofit2.Callback<ResponseNoticiaNueva>() {
						@Override
						public void onResponse(Call<ResponseNoticiaNueva> call, retrofit2.Response<ResponseNoticiaNueva> response) {
							if (response.body() == null) {
								onFailure(call, new HttpException(response));
								return;
							}
							if (response.body() == null || response.body().getResponseNoticiaNueva() == null) {
								return;
							}
							Intent intent = new Intent(activity,
									NoticiaEditActivity.class);
							intent.putExtra("NOTICIA", response.body().getResponseNoticiaNueva().getBodyNoticia());
							activity.startActivityForResult(intent, MainActivity.MODIFICACION_NOTICIA);

						}

						@Override
						public void onFailure(Call<ResponseNoticiaNueva> call, Throwable t) {
							activity.ocultaProceso();
							activity.showMessage(activity.getString(R.string.error), activity.getString(R.string.error));
						}
					});
				}
			});
			// Deletion is handed to the activity by post id. This requires the adapter's activity
			// to be a SearchResultActivity, or the cast throws.
			view.findViewById(R.id.btnBorrar).setOnClickListener(new View.OnClickListener() {
				public void onClick(View botton) {
					((cam.es.rie.main.search.SearchResultActivity) activity).eliminaNoticia(dtoPost.getId());
				}
			});
			((TextView) view.findViewById(R.id.lblNombre)).setText(dtoPost.getUser().getName()
					+ " " + dtoPost.getUser().getSurname());
			((TextView) view.findViewById(R.id.lblTexto)).setText(dtoPost.getText());
			// The post picture (cut1) has its own spinner, progressNoticia, hidden on success or
			// when there is no picture.
			if(dtoPost.getImage() != null && dtoPost.getImage().getCut1() != null && !dtoPost.getImage().getCut1().isEmpty()){
				final View vistaNoticia = view;
				Picasso.with(activity).load(dtoPost.getImage().getCut1())
						.into((ImageView) view.findViewById(R.id.imgNoticia), new Callback() {

					@Override
					public void onSuccess() {
						vistaNoticia.findViewById(R.id.progressNoticia).setVisibility(View.GONE);
					}

					@Override
					public void onError() {

					}
				});
			} else {
				view.findViewById(R.id.progressNoticia).setVisibility(View.GONE);
			}
		} else {
			// Si es un usuario
			if (view == null) {
				view = inflater.inflate(R.layout.item_result_usuario, viewgroup, false);
			}
			// Users follow the posts: with 3 posts, position 3 is users index 0.
			User usuario = dto.getBody().getUsers().get(i - dto.getBody().getPosts().size());
			
			// nombre del skill del experto
			if(usuario.getExpertSkills().length > 0) {
				boolean encontrado = false;
				// The inner break ends the skill loop and the outer check ends the family loop, so
				// the first match wins.
				for (BodySkillFamilia traduFami: aportaciones) {
					for (Skill sk : traduFami.getSkills()) {
						if (sk.getCodSkill() == new Integer(usuario.getExpertSkills()[0].getCode()).intValue()) {
							((TextView) view.findViewById(R.id.txtExperto)).setText(sk.getDesSkill());
							encontrado = true;
							break;
						}
					}
					if (encontrado) break;
				}
				// Si no lo encuentra coge la descripcion predeterminada
				if (!encontrado) {
					// Without a translation, the element's own description is used: from
					// getDescripcion for a BodySkillFamilia, or from the "descripcion" key when it
					// was parsed as a Map.
					if(usuario.getExpertSkills()[0] instanceof BodySkillFamilia) {
						((TextView) view.findViewById(R.id.txtExperto))
								.setText(((BodySkillFamilia) usuario.getExpertSkills()[0]).getDescripcion());
					} else if (usuario.getExpertSkills()[0] instanceof Map) {
						((TextView) view.findViewById(R.id.txtExperto))
								.setText(((Map<String,String>) usuario.getExpertSkills()[0]).get("descripcion"));
					}
				}
			} else {
				((TextView) view.findViewById(R.id.txtExperto)).setText("");
			}
			((TextView) view.findViewById(R.id.txtUsuario)).setText(usuario.getName() + " " + usuario.getSurname());
			((TextView) view.findViewById(R.id.txtCiudad)).setText(usuario.getCity() + " - " + usuario.getCountry());

			// Captured as final so the Picasso callback can reach this row's spinner.
			final View vistaUsuario = view;
			// Same rule as the post avatar: with no image the spinner is hidden at once.
			if(usuario.getImage() != null && usuario.getImage().getCut3() != null && !usuario.getImage().getCut3().isEmpty()){
				Picasso.with(activity).load(usuario.getImage().getCut3())
						.into((ImageView) view.findViewById(R.id.imgUsuario), new Callback() {

					@Override
					public void onSuccess() {
						vistaUsuario.findViewById(R.id.progress).setVisibility(View.GONE);
					}

					@Override
					public void onError() {

					}
				});
			} else {
				vistaUsuario.findViewById(R.id.progress).setVisibility(View.GONE);
			}
		}
		return view;
	}
}
