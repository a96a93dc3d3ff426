/*
 * Keeps session data in the private preferences file named by Constantes.ARCHIVO_CONFIGURACION.
 * The login body is stored as Gson JSON under "BodyLogin", and password, device token and app
 * language each have their own key. Each setter removes its key on null (and, for strings, empty)
 * input and writes synchronously with commit. Getters supply defaults. getToken is built on
 * getLogin, and logOut removes only the login entry.
 */
package cam.es.rie.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cam.es.rie.dto.response.login.BodyLogin;
import cam.es.rie.dto.response.register.BodyRegister;

import com.google.gson.Gson;

public class Preferencias {



    /***
     * Metodo para borrar los datos el loginde del usuario.
     */
    public static void logOut(Context contexto) {

        SharedPreferences mPrefs = contexto.getSharedPreferences(Constantes.ARCHIVO_CONFIGURACION, Context.MODE_PRIVATE);
        // Password, device token and language survive logout; RieActivity.goToLogin clears the
        // password separately.
        mPrefs.edit().remove("BodyLogin").commit();
    }


    /***
     * Metodo para guardar los datos del login del usuario.
     */
    public static void setLogin(BodyLogin login, Context contexto) {

        SharedPreferences mPrefs = contexto.getSharedPreferences(Constantes.ARCHIVO_CONFIGURACION, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();

        // Removing the entry makes later getToken calls return "".
        if (login == null) {
            prefsEditor.remove("BodyLogin").commit();

        } else {

            Gson gson = new Gson();
            String json = gson.toJson(login);
            prefsEditor.putString("BodyLogin", json);
            prefsEditor.commit();
            getLogin(contexto);

        }

    }
    /***
     * Metodo para guardar los datos del login del usuario.
     */
    public static void setLogin(BodyRegister login, Context contexto) {

        // Register data is stored under the same "BodyLogin" key, so getLogin later reads it back
        // as a BodyLogin. Gson matches fields by name and leaves the others at their defaults.
        SharedPreferences mPrefs = contexto.getSharedPreferences(Constantes.ARCHIVO_CONFIGURACION, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();

        if (login == null) {
            prefsEditor.remove("BodyLogin").commit();

        } else {

            Gson gson = new Gson();
            String json = gson.toJson(login);
            prefsEditor.putString("BodyLogin", json);
            prefsEditor.commit();


        }

    }


    /**
     * Método para obtener los datos del login guardados.
     */
    public static BodyLogin getLogin(Context contexto) {
        BodyLogin obj;

        SharedPreferences mPrefs = contexto.getSharedPreferences(Constantes.ARCHIVO_CONFIGURACION, Context.MODE_PRIVATE);

        Gson gson = new Gson();

        // With no stored login, the empty default is handed to Gson; getToken treats a null result
        // as no session.
        String json = mPrefs.getString("BodyLogin", "");

        obj = gson.fromJson(json, BodyLogin.class);

        return obj;
    }

    /**
     * Método para obtener la contraseña guardada
     */
    public static String getPassword(Context contexto) {
        SharedPreferences mPrefs = contexto.getSharedPreferences(Constantes.ARCHIVO_CONFIGURACION, Context.MODE_PRIVATE);
        // Returns "" when no password has been saved.
        return mPrefs.getString("password", "");
    }

    /**
     * Método para guardar la contraseña del usuario.
     */
    public static void setPassword(final String password, Context contexto) {

        SharedPreferences mPrefs = contexto.getSharedPreferences(Constantes.ARCHIVO_CONFIGURACION, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();

        // Null or empty removes the key, so getPassword then yields "".
        if (password == null || password.isEmpty()) {
            prefsEditor.remove("password").commit();

        } else {


            prefsEditor.putString("password", password).commit();

        }

    }

    /**
     * Método para guardar el token del dispositivo.
     */

    public static void setDeviceToken(final String deviceToken, Context contexto) {

        SharedPreferences mPrefs = contexto.getSharedPreferences(Constantes.ARCHIVO_CONFIGURACION, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();

        if (deviceToken == null || deviceToken.isEmpty()) {
            prefsEditor.remove("deviceToken").commit();

        } else {

            prefsEditor.putString("deviceToken", deviceToken).commit();

        }

    }


    public static String getDeviceToken(Context contexto) {
        SharedPreferences mPrefs = contexto.getSharedPreferences(Constantes.ARCHIVO_CONFIGURACION, Context.MODE_PRIVATE);
        // Falls back to "NO_TOKEN" rather than null when no token is stored.
        return mPrefs.getString("deviceToken", "NO_TOKEN");
    }

    /**
     * Método para obtener el token del usuario.
     */
    public static String getToken(Context contexto) {
        BodyLogin usuario;
        String token = "";
        // Returns "" when there is no stored login or the login has no token; it logs only when a
        // token is found.
        if ((usuario = Preferencias.getLogin(contexto)) != null && usuario.getToken() != null) {

            Log.d(Preferencias.class.getName(),"Token usuario obtenido");
            token = usuario.getToken();

        }
        return token;
    }


    /**
     * Método para obtener el idioma.
     */
    public static String[] getLanguage(Context contexto){
        SharedPreferences mPrefs = contexto.getSharedPreferences(Constantes.ARCHIVO_CONFIGURACION, Context.MODE_PRIVATE);
        // Defaults to "es"; the value is wrapped in a one-element array, e.g. a stored "fr" gives
        // {"fr"}.
        String language=mPrefs.getString("languageApp", "es");
        String [] languages={language};
        return languages;
    }

    /**
     * Método para guardar el idioma de la aplicación
     */
    public static void setLanguage(final Context contexto, final String languaje) {

        SharedPreferences mPrefs = contexto.getSharedPreferences(Constantes.ARCHIVO_CONFIGURACION, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();

        // Clearing the key makes getLanguage fall back to "es".
        if (languaje == null || languaje.isEmpty()) {
            prefsEditor.remove("languageApp").commit();

        } else {


            prefsEditor.putString("languageApp", languaje).commit();

        }

    }

}
