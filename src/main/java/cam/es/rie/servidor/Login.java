/*
 * Declares the Retrofit endpoints used before the user has a session: email availability, password
 * reminder, login, skill list and multipart registration. Retrofit generates the implementation
 * from these annotations, and LoginModel builds one per request and enqueues the Call it returns.
 */
package cam.es.rie.servidor;

import cam.es.rie.dto.parameters.CheckEmailParameters;
import cam.es.rie.dto.parameters.LoginParameters;
import cam.es.rie.dto.parameters.RememberPasswordParameters;
import cam.es.rie.dto.response.checkEmail.ResponseCheckEmail;
import cam.es.rie.dto.response.login.ResponseLogin;
import cam.es.rie.dto.response.register.ResponseRegister;
import cam.es.rie.dto.response.rememberPassword.ResponseRememberPassword;
import cam.es.rie.dto.response.skill.ResponseSkill;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

/**
 * Interfaz que contiene los métodos de la API aplicables para los usuarios no
 * logado.
 */
public interface Login {

    @POST("api/user/checkEmail")
    Call<ResponseCheckEmail> checkEmail(@Body CheckEmailParameters param);

    @POST("api/user/rememberPassword")
    Call<ResponseRememberPassword> recuperaPassword(@Body RememberPasswordParameters param);

    @POST("api/user/login")
    Call<ResponseLogin> login(@Body LoginParameters param);

    @POST("api/skill/list")
    Call<ResponseSkill> getSkills();

    /**
     * Each map key becomes the name of one multipart part and each value its body, while the
     * device language travels separately as a header.
     */
    @Multipart
    @POST("api/user/register")
    Call<ResponseRegister> registro(@Header("deviceLanguage") String deviceLanguage, @PartMap Map<String, RequestBody> params);

}
