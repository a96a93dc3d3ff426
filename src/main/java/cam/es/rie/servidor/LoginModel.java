/*
 * Wraps the Login endpoints in static helpers that keep no state between calls. Each network
 * helper builds a lenient Gson and a Retrofit client, creates the Login proxy, fills the request
 * object from its arguments and enqueues the Call, so results reach the caller only through its
 * Callback. Registration turns a RegisterParameters and an image file into a multipart map of
 * named text parts. The Context overload of getSkills uses no network: it parses a bundled XML
 * asset with a SAX handler and returns the skill families it collects.
 */
package cam.es.rie.servidor;

import android.content.Context;
import android.util.Log;

import cam.es.rie.dto.parameters.AccionRegistro;
import cam.es.rie.dto.parameters.CheckEmailParameters;
import cam.es.rie.dto.parameters.LoginParameters;
import cam.es.rie.dto.parameters.RegisterParameters;
import cam.es.rie.dto.parameters.RememberPasswordParameters;
import cam.es.rie.dto.parameters.Skill;
import cam.es.rie.dto.response.checkEmail.ResponseCheckEmail;
import cam.es.rie.dto.response.login.ResponseLogin;
import cam.es.rie.dto.response.register.ResponseRegister;
import cam.es.rie.dto.response.rememberPassword.ResponseRememberPassword;
import cam.es.rie.dto.response.skill.BodySkillFamilia;
import cam.es.rie.dto.response.skill.ResponseSkill;
import cam.es.rie.util.Codificador;
import cam.es.rie.util.ManejadorXmlSkills;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Clase encargada de la comunicación con el servidor cuando aun no se esta
 * logado en el sistema.
 */
public class LoginModel {
    /**
     * Metodo encargado de realizar el login en el sistema.
     * @param correo correo.
     * @param password password.
     * @param token token del dispositivo.
     * @param callback {@link ResponseLogin}.
     */
    public static void login(String correo, String password, String token, Callback<ResponseLogin> callback) {
        // Lenient mode lets Gson accept responses that are not strict JSON instead of failing, and
        // the client is rebuilt on every call, so nothing is shared between requests.
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://backend.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        Login api = retrofit.create(Login.class);

        LoginParameters parameters = new LoginParameters();
        parameters.setEmail(correo);
        // The password goes through Codificador.md5 before sending, the same step registro
        // applies, so both requests carry it in one form; changing one without the other would
        // make them disagree.
        parameters.setPassword(Codificador.md5(password));
        parameters.setDeviceToken(token);

        Call<ResponseLogin> result = api.login(parameters);
        // enqueue runs the request asynchronously and returns at once; the outcome, network
        // failures included, reaches the caller only through callback.
        result.enqueue(callback);

    }

    /**
     * Metodo encargado de comprobar si un email está disponible para usar.
     * @param correo
     * @param callback
     */
    public static void checkEmail(String correo, Callback<ResponseCheckEmail> callback) {
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://backend.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        Login api = retrofit.create(Login.class);

        CheckEmailParameters param = new CheckEmailParameters();
        // A null email is not rejected here; Gson omits null fields by default, so the body would
        // simply lack it.
        param.setEmail(correo);

        Call<ResponseCheckEmail> result = api.checkEmail(param);
        result.enqueue(callback);

    }

    /**
     * Metodo encargado de solicitar nueva contraseña para un usuario del sistema.
     * @param correo correo.
     * @param callback {@link ResponseRememberPassword}.
     */
    public static void rememberPassword(String correo, Callback<ResponseRememberPassword> callback) {
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://backend.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        Login api = retrofit.create(Login.class);

        RememberPasswordParameters param = new RememberPasswordParameters();
        param.setEmail(correo);
        Call<ResponseRememberPassword> result = api.recuperaPassword(param);
        result.enqueue(callback);

    }

    /**
     * Metodo encargado de gestionar toda la petición de alta de un usuario.
     * @param registro {@link RegisterParameters}.
     * @param file Imagen del usuario.
     * @param callback {@link ResponseRegister}.
     */
    public static void registro(RegisterParameters registro, File file, Callback<ResponseRegister> callback) {
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://backend.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        Login api = retrofit.create(Login.class);

        // Only parts that carry a value are added, so the server sees absent fields rather than
        // empty ones; the image, deviceToken, deviceLanguaje and deviceOs parts are always
        // present.
        Map<String, RequestBody> map = new HashMap<>();
        // file must be non-null, since its name is read just below; its bytes become the image
        // part.
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpg"), file);
        // Retrofit writes each key into name="..." of the part header, so the embedded quotes
        // yield form-data; name="image"; filename="photo.jpg" for a file named photo.jpg, letting
        // the server treat the part as an uploaded file.
        map.put("image\"; filename=\"" + file.getName(), fileBody);

        // The language array is sent as JSON text inside a plain-text part; a null or zero-length
        // array leaves the part out.
        if(registro.getLanguage() != null && registro.getLanguage().length > 0) {
            String element = gson.toJson(registro.getLanguage());

            RequestBody atributo =
                    RequestBody.create(
                            MediaType.parse("text/plain"), element);
            map.put("language", atributo);
        }
        if(registro.getEmail() != null && !registro.getEmail().isEmpty()) {
            RequestBody atributo =
                    RequestBody.create(
                            MediaType.parse("text/plain"), registro.getEmail());
            map.put("email", atributo);
        }
        // Unlike the string fields, code is only checked for null, so any value, zero included, is
        // sent in its toString form.
        if(registro.getCode() != null) {
            RequestBody atributo =
                    RequestBody.create(
                            MediaType.parse("text/plain"), registro.getCode().toString());
            map.put("code", atributo);
        }
        if(registro.getCity() != null && !registro.getCity().isEmpty()) {
            RequestBody atributo =
                    RequestBody.create(
                            MediaType.parse("text/plain"), registro.getCity());
            map.put("city", atributo);
        }
        if(registro.getCountry() != null && !registro.getCountry().isEmpty()) {
            RequestBody atributo =
                    RequestBody.create(
                            MediaType.parse("text/plain"), registro.getCountry());
            map.put("country", atributo);
        }
        if(registro.getName() != null && !registro.getName().isEmpty()) {
            RequestBody atributo =
                    RequestBody.create(
                            MediaType.parse("text/plain"), registro.getName());
            map.put("name", atributo);
        }
        if(registro.getSurname() != null && !registro.getSurname().isEmpty()) {
            RequestBody atributo =
                    RequestBody.create(
                            MediaType.parse("text/plain"), registro.getSurname());
            map.put("surname", atributo);
        }
        // Applies the same transformation as login, so the server receives the password in the
        // form login will later send.
        if(registro.getPassword() != null && !registro.getPassword().isEmpty()) {
            RequestBody atributo =
                    RequestBody.create(
                            MediaType.parse("text/plain"), Codificador.md5(registro.getPassword()));
            map.put("password", atributo);
        }
        if(registro.getSkills() != null && !registro.getSkills().isEmpty()) {
            // The TypeToken gives Gson the declared element type List<Skill>; a List always
            // serializes to a JSON array, so getAsJsonArray succeeds and the part holds text such
            // as [{...},{...}].
            JsonElement element =  gson.toJsonTree (registro.getSkills(), new TypeToken<List<Skill>>() {}.getType());
            JsonArray jsonArray = element.getAsJsonArray();

            RequestBody atributo =
                    RequestBody.create(
                            MediaType.parse("text/plain"), jsonArray.toString());
            map.put("skills", atributo);
        }

        // Expert skills use the same encoding as skills, under their own part name.
        if(registro.getExpertSkills() != null && !registro.getExpertSkills().isEmpty()) {
            JsonElement element =  gson.toJsonTree (registro.getExpertSkills(), new TypeToken<List<Skill>>() {}.getType());
            JsonArray jsonArray = element.getAsJsonArray();

            RequestBody atributo =
                    RequestBody.create(
                            MediaType.parse("text/plain"), jsonArray.toString());
            map.put("expertSkills", atributo);
        }

        // Actions use the same JSON array encoding, with AccionRegistro as the element type.
        if(registro.getActions() != null && !registro.getActions().isEmpty()) {
            JsonElement element =  gson.toJsonTree (registro.getActions(), new TypeToken<List<AccionRegistro>>() {}.getType());
            JsonArray jsonArray = element.getAsJsonArray();

            RequestBody atributo =
                    RequestBody.create(
                            MediaType.parse("text/plain"), jsonArray.toString());
            map.put("actions", atributo);
        }

        // This part is added with no null check, so callers must always supply a device token.
        RequestBody deviceToken =
                RequestBody.create(
                        MediaType.parse("text/plain"), registro.getDeviceToken());
        map.put("deviceToken", deviceToken);

        // The default locale's language code, e.g. es under a Spanish locale, goes both in this
        // part and in the deviceLanguage header below.
        RequestBody deviceLanguaje =
                RequestBody.create(
                        MediaType.parse("text/plain"), Locale.getDefault().getLanguage());
        map.put("deviceLanguaje", deviceLanguaje);

        // deviceOs is always the fixed value 1.
        RequestBody deviceOs =
                RequestBody.create(
                        MediaType.parse("text/plain"), "1");
        map.put("deviceOs", deviceOs);

        Call<ResponseRegister> result = api.registro(Locale.getDefault().getLanguage(), map);
        result.enqueue(callback);

    }

    /**
     * Fetches the skill list from the server with no request body; the Context overload below
     * builds the list from a local asset instead.
     */
    @Deprecated
    public static void getSkills(Callback<ResponseSkill> callback) {
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://backend.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        Login api = retrofit.create(Login.class);

        Call<ResponseSkill> result = api.getSkills();
        result.enqueue(callback);

    }

    /**
     * Metodo encargado de obtener la lista de skills del sistema.
     * @param contexto
     * @return lista de skills, vacía si no se pudo leer el fichero.
     */
    public static List<BodySkillFamilia> getSkills(Context contexto, String languaje) {
        // Filled either by the handler or, on any exception, by a new empty list, so the catch
        // path never returns null.
        List<BodySkillFamilia> skils;
        try {

            /**
             * Objeto de la factoria el cual crea los objetos encargados de leer los ficheros xml
             */
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness makes the parser report local names and namespace URIs
            // separately to the handler.
            factory.setNamespaceAware(true);

            /**
             * Objeto parseador que contiene la lógica para leer del xml.
             */
            SAXParser parser = factory.newSAXParser();

            /**
             * Manejador de la lectura del xml
             */
            ManejadorXmlSkills handler = new ManejadorXmlSkills(contexto);

            // The skills are always read from this single bundled asset.
            String name = "skills_es.xml";

            /**
             * Objeto encargado de realizar el parseo del xml inyectandole una ruta y el objeto
             * {@link ManejadorXmlSkills}
             */
            try (InputStream in = contexto.getAssets().open(name)) {
                // The handler collects skill families as SAX events arrive; try-with-resources
                // closes the asset stream even when parsing throws.
                parser.parse(in, handler);
            }

            /**
             * Devolvemos la lista de skils
             */
            skils = handler.getSkils();

        } catch (Exception ex) {
            // Any failure, from a missing asset to malformed XML or parser configuration, is
            // logged and turns into an empty list rather than propagating.
            Log.e(LoginModel.class.getName(), "Error al leer las skills. " + ex);
            skils = new ArrayList<>();
        }
        return skils;
    }

}
