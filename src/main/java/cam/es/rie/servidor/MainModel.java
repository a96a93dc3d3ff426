/*
 * Sends every server request the app makes from this class: users, posts, comments, reactions,
 * problem reports, profile updates, renewals and search. Each public static method builds a
 * lenient Gson and a Retrofit client on that Gson, creates the `Main` proxy, and packs its
 * arguments into a parameter object or a map of `RequestBody` parts. It then enqueues the call
 * with the caller's callback, so it returns at once and the outcome arrives later through that
 * callback. The methods share no state with each other; each one reads the token, and all but
 * `postTexto` also read the first language entry, from `Preferencias` on every call.
 */
package cam.es.rie.servidor;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import cam.es.rie.dto.parameters.AccionRegistro;
import cam.es.rie.dto.parameters.CommentNew;
import cam.es.rie.dto.parameters.DeletePost;
import cam.es.rie.dto.parameters.GetNoticiasParametro;
import cam.es.rie.dto.parameters.InformarProblemaParametrs;
import cam.es.rie.dto.parameters.NoticiaDetallesParameters;
import cam.es.rie.dto.parameters.ReactionParametro;
import cam.es.rie.dto.parameters.RegisterParameters;
import cam.es.rie.dto.parameters.SearchParameters;
import cam.es.rie.dto.parameters.Skill;
import cam.es.rie.dto.parameters.UsuarioDetalleParameters;
import cam.es.rie.dto.response.main.noticias.NoticiaDeleteResponse;
import cam.es.rie.dto.response.main.noticias.ResponseNoticiaNueva;
import cam.es.rie.dto.response.main.noticias.ResponseNoticiaReaction;
import cam.es.rie.dto.response.main.noticias.ResponseNoticiasListado;
import cam.es.rie.dto.response.main.problemas.ResponseProblem;
import cam.es.rie.dto.response.main.usuarios.ResponseUsuarioDetalle;
import cam.es.rie.dto.response.main.usuarios.ResponseUsuarios;
import cam.es.rie.dto.response.register.ResponseRegister;
import cam.es.rie.dto.response.renove.getRenove.ResponseGetRenove;
import cam.es.rie.dto.response.renueva.ResponseRenueva;
import cam.es.rie.dto.response.search.ResponseSearch;
import cam.es.rie.util.Codificador;
import cam.es.rie.util.Preferencias;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Stateless entry point: every method is static and builds its own client, so callers need no
 * instance and need not call anything in any order.
 */
public class MainModel {

    private Call<ResponseNoticiaNueva> result;

    /**
     * Fetches the user list; only the first element of the `Preferencias.getLanguage` array and
     * the stored token are sent, with no other parameters.
     */
    public static void getUsuarios(Context contexto, Callback<ResponseUsuarios> callback){
        // Lenient mode lets Gson parse response JSON that breaks strict syntax, such as unquoted
        // names, instead of throwing; the same Gson also serializes any body objects.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // Build the Retrofit Client
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        // `Retrofit.create` returns a proxy implementing `Main`; each call on it yields a fresh
        // `Call` that has not run yet.
        Main api = retrofit.create(Main.class);

        Call<ResponseUsuarios> result = api.getUsuarios(Preferencias.getLanguage(contexto)[0], Preferencias.getToken(contexto));

        // `enqueue` runs the request off the calling thread and reports through `onResponse` or
        // `onFailure`; a `Call` may be enqueued only once, which is why every method builds a new
        // one.
        result.enqueue(callback);
    }

    /**
     * Requests one user's details; the id travels inside a `UsuarioDetalleParameters` body object
     * rather than as a separate argument.
     */
    public static void getUsuarioDetalle(Context contexto, String id, Callback<ResponseUsuarioDetalle> callback) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // Build the Retrofit Client
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        Main api = retrofit.create(Main.class);

        UsuarioDetalleParameters  parameters = new UsuarioDetalleParameters();
        parameters.setId(id);

        Call<ResponseUsuarioDetalle> result = api.getUsuarioDetalle(Preferencias.getLanguage(contexto)[0], Preferencias.getToken(contexto),parameters);

        result.enqueue(callback);
    }

    /**
     * Creates a post from text plus an optional image, sent as a map of multipart parts; unlike
     * the other methods it passes only the token, with no language argument.
     */
    public static void postTexto(Context contexto, String texto, File file, Callback<ResponseNoticiaNueva> callback) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // Build the Retrofit Client
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        Main api = retrofit.create(Main.class);

        Map<String, RequestBody> map = new HashMap<>();
        // A null file simply leaves out the image part, so a text-only post sends just the "text"
        // entry.
        if (file != null) {
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpg"), file);
            // The key carries embedded quotes so that when it is placed inside a quoted name value
            // it closes the name and adds a filename attribute. For a file photo.jpg the key is
            // `image"; filename="photo.jpg`, which yields name="image"; filename="photo.jpg".
            map.put("image\"; filename=\"" + file.getName(), requestFile);
        }
        // The text is always added as a plain-text part, even when it is empty.
        RequestBody atributo = RequestBody.create(MediaType.parse("text/plain"), texto);
        map.put("text", atributo);

        Call<ResponseNoticiaNueva> result = api.postTexto(Preferencias.getToken(contexto), map);

        result.enqueue(callback);
    }

    /**
     * Fetches the news list; `lastId` is copied unchanged into a `GetNoticiasParametro` body
     * object, and no check is made on it here.
     */
    public static void getNoticias(Context contexto, String lastId, Callback<ResponseNoticiasListado>  callback) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // Build the Retrofit Client
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        Main api = retrofit.create(Main.class);

        GetNoticiasParametro parametro = new GetNoticiasParametro();
        parametro.setLastId(lastId);

        Call<ResponseNoticiasListado> result = api.getNoticias(Preferencias.getLanguage(contexto)[0], Preferencias.getToken(contexto), parametro);
        result.enqueue(callback);
    }

    /**
     * Edits an existing post; it builds the same parts as `postTexto` and adds the post id as a
     * third plain-text part under "id".
     */
    public static void postModificado(Context contexto, String id, String texto, File file, Callback<ResponseNoticiaNueva> callback) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // Build the Retrofit Client
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        Main api = retrofit.create(Main.class);

        Map<String, RequestBody> map = new HashMap<>();
        // As in `postTexto`, a null file means no "image" part is sent at all.
        if (file != null) {
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpg"), file);
            map.put("image\"; filename=\"" + file.getName(), requestFile);
        }
        RequestBody atributo = RequestBody.create(MediaType.parse("text/plain"), texto);
        map.put("text", atributo);
        // The id is sent as a text part alongside "text" because the whole request is a part map,
        // not a JSON body.
        RequestBody atributoId = RequestBody.create(MediaType.parse("text/plain"), id);
        map.put("id", atributoId);

        Call<ResponseNoticiaNueva> result = api.postEdit(Preferencias.getLanguage(contexto)[0], Preferencias.getToken(contexto), map);

        result.enqueue(callback);
    }

    /**
     * Adds a reaction; `value` goes into the parameter's type field and `id` into its id field.
     * `postReactionDelete` builds the identical object and differs only in the endpoint it calls.
     */
    public static void postReactionNew(Context contexto, String id, String value, Callback<ResponseNoticiaReaction> callback) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // Build the Retrofit Client
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        Main api = retrofit.create(Main.class);

        ReactionParametro parametro = new ReactionParametro();
        parametro.setId(id);
        parametro.setType(value);

        Call<ResponseNoticiaReaction> result = api.reactionNew(Preferencias.getLanguage(contexto)[0], Preferencias.getToken(contexto), parametro);

        result.enqueue(callback);
    }

    /**
     * Removes a reaction using exactly the same id and type payload as `postReactionNew`, so the
     * two calls stay symmetric.
     */
    public static void postReactionDelete(Context contexto, String id, String value, Callback<ResponseNoticiaReaction> callback) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // Build the Retrofit Client
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        Main api = retrofit.create(Main.class);

        ReactionParametro parametro = new ReactionParametro();
        parametro.setId(id);
        parametro.setType(value);

        Call<ResponseNoticiaReaction> result = api.reactionDelete(Preferencias.getLanguage(contexto)[0], Preferencias.getToken(contexto), parametro);

        result.enqueue(callback);
    }

    /**
     * Deletes a post by id, wrapped in a `DeletePost` object; `commentDelete` reuses the same
     * parameter class for comments.
     */
    public static void postDelete(Context contexto, String id, Callback<NoticiaDeleteResponse>  callback) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // Build the Retrofit Client
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        Main api = retrofit.create(Main.class);

        DeletePost parametro = new DeletePost();
        parametro.setId(id);

        Call<NoticiaDeleteResponse> result = api.postDelete(Preferencias.getLanguage(contexto)[0], Preferencias.getToken(contexto), parametro);

        result.enqueue(callback);
    }

    /**
     * Adds a comment: `id` and `text` fill a `CommentNew` object, and the server reply is typed as
     * `ResponseNoticiaNueva`, the same response type used for posts.
     */
    public static void commentNew(Context contexto, String id, String text, Callback<ResponseNoticiaNueva> callback) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // Build the Retrofit Client
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        Main api = retrofit.create(Main.class);

        CommentNew parametro = new CommentNew();
        parametro.setId(id);
        parametro.setText(text);

        Call<ResponseNoticiaNueva> result = api.commentNew(Preferencias.getLanguage(contexto)[0], Preferencias.getToken(contexto), parametro);

        result.enqueue(callback);
    }

    /**
     * Loads a single post by id through `NoticiaDetallesParameters`; the reply uses the same
     * `ResponseNoticiaNueva` type as post creation.
     */
    public static void postDetails(Context contexto, String id, Callback<ResponseNoticiaNueva> callback) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // Build the Retrofit Client
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        Main api = retrofit.create(Main.class);

        NoticiaDetallesParameters parametro = new NoticiaDetallesParameters();
        parametro.setId(id);

        Call<ResponseNoticiaNueva> result = api.postDetail(Preferencias.getLanguage(contexto)[0], Preferencias.getToken(contexto), parametro);

        result.enqueue(callback);
    }

    /**
     * Edits a comment, reusing the `CommentNew` parameter class with the comment id and its new
     * text.
     */
    public static void commentEdit(Context contexto, String id, String text, Callback<ResponseNoticiaNueva> callback) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // Build the Retrofit Client
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        Main api = retrofit.create(Main.class);

        CommentNew parametro = new CommentNew();
        parametro.setId(id);
        parametro.setText(text);

        Call<ResponseNoticiaNueva> result = api.commentEdit(Preferencias.getLanguage(contexto)[0], Preferencias.getToken(contexto), parametro);

        result.enqueue(callback);
    }

    /**
     * Deletes a comment, reusing `DeletePost` with only the id set.
     */
    public static void commentDelete(Context contexto, String id, Callback<ResponseNoticiaNueva> callback) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // Build the Retrofit Client
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        Main api = retrofit.create(Main.class);

        DeletePost parametro = new DeletePost();
        parametro.setId(id);

        Call<ResponseNoticiaNueva> result = api.commentDelete(Preferencias.getLanguage(contexto)[0], Preferencias.getToken(contexto), parametro);

        result.enqueue(callback);
    }

    /**
     * Reports a problem: `page` and `text` become the page and description fields of
     * `InformarProblemaParametrs`.
     */
    public static void sendProblem(Context contexto, String page, String text, Callback<ResponseProblem> callback) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // Build the Retrofit Client
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        Main api = retrofit.create(Main.class);

        InformarProblemaParametrs parametro = new InformarProblemaParametrs();
        parametro.setPage(page);
        parametro.setDescription(text);

        Call<ResponseProblem> result = api.sendProblem(Preferencias.getLanguage(contexto)[0], Preferencias.getToken(contexto), parametro);

        result.enqueue(callback);
    }

    /**
     * Sends a profile update as multipart parts, adding only the fields that are set. A null or
     * empty string, array or list produces no part at all, so the server receives just the keys
     * that were filled in. The device fields at the end are always added.
     */
    public static void updateRegistro(Context context, RegisterParameters registro, File file, Callback<ResponseRegister> callback) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // Build the Retrofit Client
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        Main api = retrofit.create(Main.class);

        Map<String, RequestBody> map = new HashMap<>();
        // The optional image uses the same quoted-key filename pattern as `postTexto`.
        if (file != null) {
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpg"), file);
            map.put("image\"; filename=\"" + file.getName(), requestFile);
        }

        // The language array is sent as one JSON text part; for example, `{"es","en"}` becomes the
        // string `["es","en"]` under "language".
        if(registro.getLanguage() != null && registro.getLanguage().length > 0){
            String language = gson.toJson(registro.getLanguage());
            RequestBody atributo = RequestBody.create(MediaType.parse("text/plain"), language);
            map.put("language", atributo);
        }

        if(registro.getEmail() != null && !registro.getEmail().isEmpty()){
            RequestBody atributo = RequestBody.create(MediaType.parse("text/plain"), registro.getEmail());
            map.put("email", atributo);
        }
        // `code` is checked only for null, not for emptiness, and is sent as its `toString()`
        // form.
        if(registro.getCode() != null){
            RequestBody atributo = RequestBody.create(MediaType.parse("text/plain"), registro.getCode().toString());
            map.put("code", atributo);
        }

        if(registro.getCity() != null && !registro.getCity().isEmpty()){
            RequestBody atributo = RequestBody.create(MediaType.parse("text/plain"), registro.getCity());
            map.put("city", atributo);
        }
        if(registro.getCountry() != null && !registro.getCountry().isEmpty()){
            RequestBody atributo = RequestBody.create(MediaType.parse("text/plain"), registro.getCountry());
            map.put("country", atributo);
        }

        if(registro.getName() != null && !registro.getName().isEmpty()){
            RequestBody atributo = RequestBody.create(MediaType.parse("text/plain"), registro.getName());
            map.put("name", atributo);
        }
        if(registro.getSurname() != null && !registro.getSurname().isEmpty()){
            RequestBody atributo = RequestBody.create(MediaType.parse("text/plain"), registro.getSurname());
            map.put("surname", atributo);
        }

        // Both passwords pass through `Codificador.md5` before they are wrapped, so the map never
        // holds the raw password text; each one is added only when non-empty, independently of the
        // other.
        if(registro.getOldPassword() != null && !registro.getOldPassword().isEmpty()) {
            RequestBody atributo = RequestBody.create(MediaType.parse("text/plain"), Codificador.md5(registro.getOldPassword()));
            map.put("oldPassword", atributo);
        }
        if(registro.getNewPassword() != null && !registro.getNewPassword().isEmpty()) {
            RequestBody atributo = RequestBody.create(MediaType.parse("text/plain"), Codificador.md5(registro.getNewPassword()));
            map.put("newPassword", atributo);
        }

        // The explicit `TypeToken` gives Gson the generic element type of the list. A `List`
        // serializes to a JSON array, so `getAsJsonArray` succeeds, and the array's string form is
        // sent as plain text under "skills".
        if(registro.getSkills() != null && !registro.getSkills().isEmpty()){
            JsonElement element = gson.toJsonTree(registro.getSkills(), new TypeToken<List<Skill>>() {}.getType());
            JsonArray jsonArray = element.getAsJsonArray();
            RequestBody atributo = RequestBody.create(MediaType.parse("text/plain"), jsonArray.toString());
            map.put("skills", atributo);
        }
        // Same encoding as skills, under the separate key "expertSkills".
        if(registro.getExpertSkills() != null && !registro.getExpertSkills().isEmpty()){
            JsonElement element = gson.toJsonTree(registro.getExpertSkills(), new TypeToken<List<Skill>>() {}.getType());
            JsonArray jsonArray = element.getAsJsonArray();
            RequestBody atributo = RequestBody.create(MediaType.parse("text/plain"), jsonArray.toString());
            map.put("expertSkills", atributo);
        }
        // Actions use the same JSON-array encoding but with `AccionRegistro` as the element type.
        if(registro.getActions() != null && !registro.getActions().isEmpty()){
            JsonElement element = gson.toJsonTree(registro.getActions(), new TypeToken<List<AccionRegistro>>() {}.getType());
            JsonArray jsonArray = element.getAsJsonArray();
            RequestBody atributo = RequestBody.create(MediaType.parse("text/plain"), jsonArray.toString());
            map.put("actions", atributo);
        }

        // `deviceToken` comes from the registration object here, whereas `renoveNew` reads it from
        // `Preferencias`.
        RequestBody deviceToken = RequestBody.create(MediaType.parse("text/plain"), registro.getDeviceToken());
        map.put("deviceToken", deviceToken);
        // `getDisplayLanguage` returns the language's display name in the default locale, not a
        // code; for Spanish in a Spanish locale it yields "español" rather than "es". `renoveNew`
        // sends `Preferencias.getLanguage(...)[0]` under the same key instead. The key is spelled
        // "deviceLanguaje" and must match exactly.
        RequestBody deviceLanguaje = RequestBody.create(MediaType.parse("text/plain"), Locale.getDefault().getDisplayLanguage());
        map.put("deviceLanguaje", deviceLanguaje);
        // `deviceOs` is always the fixed text "1"; the same value is sent in `renoveNew`.
        RequestBody deviceOs = RequestBody.create(MediaType.parse("text/plain"), "1");
        map.put("deviceOs", deviceOs);

        Call<ResponseRegister> result = api.updateRegister(Preferencias.getLanguage(context)[0], Preferencias.getToken(context), map);

        result.enqueue(callback);
    }

    /**
     * Fetches renewal data; like `getUsuarios`, it sends only the language entry and the token.
     */
    public static void getRenove(Context contexto, Callback<ResponseGetRenove> callback) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // Build the Retrofit Client
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        Main api = retrofit.create(Main.class);

        Call<ResponseGetRenove> result = api.getRenove(Preferencias.getLanguage(contexto)[0], Preferencias.getToken(contexto));

        result.enqueue(callback);
    }

    /**
     * Submits a renewal form as multipart parts. Every entry of `parametros` becomes a text part
     * under its own key, except "ID_QUESTION", which instead names the optional file part.
     * `fichero` is used only to decide whether a file is sent and to look up its MIME type; the
     * bytes and the file name come from `fic`.
     */
    public static void renoveNew(Context contexto, HashMap<String, String> parametros, Uri fichero, File fic, Callback<ResponseRenueva> callback) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // Build the Retrofit Client
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        Main api = retrofit.create(Main.class);
        Map<String, RequestBody> map = new HashMap<>();
        // HashMap of parameters
        Iterator it = parametros.entrySet().iterator();
        // A raw iterator is used, so each key and value is cast to `String`; a non-String value
        // would fail the cast at runtime.
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            // "ID_QUESTION" is excluded here because it is needed as a part name below, not as a
            // field of its own.
            if (!"ID_QUESTION".equals(pair.getKey())){
                RequestBody atributo = RequestBody.create(MediaType.parse("text/plain"), (String) pair.getValue());
                map.put((String) pair.getKey(), atributo);
            }
        }
        // The device parts are put after the loop, so they replace any same-named entries that
        // came from `parametros`.
        RequestBody deviceToken = RequestBody.create(MediaType.parse("text/plain"), Preferencias.getDeviceToken(contexto));
        map.put("deviceToken", deviceToken);
        // Here the language sent is the first `Preferencias` entry, not the locale display name
        // used in `updateRegistro`.
        RequestBody deviceLanguaje = RequestBody.create(MediaType.parse("text/plain"), Preferencias.getLanguage(contexto)[0]);
        map.put("deviceLanguaje", deviceLanguaje);
        RequestBody deviceOs = RequestBody.create(MediaType.parse("text/plain"), "1");
        map.put("deviceOs", deviceOs);

        // The file part is sent under the question id as field name
        if (fichero != null) {
            ContentResolver cR = contexto.getContentResolver();
            // `getType` can return null, for example for a file Uri; the ternary then falls back
            // to "application/octet-stream" so `MediaType.parse` always receives a value.
            String type = cR.getType(fichero);
            RequestBody requestFile = RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), fic);
            // `parametros` should hold "ID_QUESTION" whenever `fichero` is given; if it is absent,
            // `get` returns null and the concatenation makes the part name begin with the text
            // "null".
            String id = parametros.get("ID_QUESTION");
            // For id Q7 and a file doc.pdf, the key becomes `Q7"; filename="doc.pdf`, giving a
            // part named Q7 that carries that filename.
            map.put(id + "\"; filename=\"" + fic.getName(), requestFile);
        }

        Call<ResponseRenueva> result = api.renoveNew(Preferencias.getLanguage(contexto)[0], Preferencias.getToken(contexto), map);

        result.enqueue(callback);
    }

    /**
     * Runs a search: the word is set as the search field of `SearchParameters` and sent with the
     * language entry and token.
     */
    public static void searchWord(Context contexto, String word, Callback<ResponseSearch> callback) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // Build the Retrofit Client
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        Main api = retrofit.create(Main.class);

        SearchParameters  parameters = new SearchParameters();
        parameters.setSearch(word);

        Call<ResponseSearch> result = api.searchWord(Preferencias.getLanguage(contexto)[0], Preferencias.getToken(contexto), parameters);

        result.enqueue(callback);
    }

    /**
     * Adds a reaction to an action; it builds the same `ReactionParametro` as `postReactionNew`
     * but calls the `actionReactionNew` endpoint.
     */
    public static void actionReactionNew(Context contexto, String id, String value, Callback<ResponseNoticiaReaction> callback) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // Build the Retrofit Client
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        Main api = retrofit.create(Main.class);

        ReactionParametro parametro = new ReactionParametro();
        parametro.setId(id);
        parametro.setType(value);

        Call<ResponseNoticiaReaction> result = api.actionReactionNew(Preferencias.getLanguage(contexto)[0], Preferencias.getToken(contexto), parametro);

        result.enqueue(callback);
    }

    /**
     * Removes a reaction from an action; its payload mirrors `actionReactionNew`, and only the
     * endpoint differs.
     */
    public static void actionReactionDelete(Context contexto, String id, String value, Callback<ResponseNoticiaReaction> callback) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // Build the Retrofit Client
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        Main api = retrofit.create(Main.class);

        ReactionParametro parametro = new ReactionParametro();
        parametro.setId(id);
        parametro.setType(value);

        Call<ResponseNoticiaReaction> result = api.actionReactionDelete(Preferencias.getLanguage(contexto)[0], Preferencias.getToken(contexto), parametro);

        result.enqueue(callback);
    }

}
