package cam.es.rie.servidor;

import cam.es.rie.dto.parameters.CommentNew;
import cam.es.rie.dto.parameters.DeletePost;
import cam.es.rie.dto.parameters.GetNoticiasParametro;
import cam.es.rie.dto.parameters.InformarProblemaParametrs;
import cam.es.rie.dto.parameters.NoticiaDetallesParameters;
import cam.es.rie.dto.parameters.ReactionParametro;
import cam.es.rie.dto.parameters.SearchParameters;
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

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

public interface Main {
    /**
     * Metodo de conexión con el servidor que permite enviar información del nuevo post generado por el usuario.
     * @param params Parametros de la petición.
     */
    @Multipart
    @POST("api/post/new")
    Call<ResponseNoticiaNueva> postTexto(@Header("token") String token, @PartMap Map<String, RequestBody> params);


    /**
     * Metodo de conexión con el servidor que permite enviar la información de un post editado por el usuario.
     * @param params Parametros de la petición.
     */
    @Multipart
    @POST("api/post/edit")
    Call<ResponseNoticiaNueva> postEdit(@Header("language") String language,
                                         @Header("token") String token, @PartMap Map<String, RequestBody> params);

    /**
     * Metodo para el proceso de solicitud de renueva en el sistema
     * @param params Parametros de la petición.
     * @return {@link ResponseRenueva}
     */
    @Multipart
    @POST("api/renove/new")
    Call<ResponseRenueva> renoveNew(@Header("language") String language,
                                    @Header("token") String token, @PartMap Map<String, RequestBody> params);
    /**
     * Metodo encargado de actualizar el registro de un usuario.
     * @param language idioma.
     * @param token token del usuario.
     * @param params Parametros de la petición.
     * @return {@link ResponseRegister}.
     */
    @Multipart
    @POST("api/user/edit")
    Call<ResponseRegister> updateRegister(@Header("language") String language,
                                          @Header("token") String token, @PartMap Map<String, RequestBody> params);

    /**
     * Metodo de conexión con el servidor.
     * @param language
     * @param token Token unico del usuario.
     * @param param
     */
    @POST("api/post/list")
    Call<ResponseNoticiasListado> getNoticias(@Header("language") String language,
                                              @Header("token") String token, @Body GetNoticiasParametro param);

    /**
     * Metodo de conexión con el servidor que permite obtener la lista de usuarios.
     * @param language
     * @param token Token unico del usuario.
     */
    @POST("api/user/list")
    Call<ResponseUsuarios> getUsuarios(@Header("language") String language,
                                              @Header("token") String token);

    /**
     * Metodo de conexión con el servidor que permite obtener el detalle de una noticia.
     * @param language
     * @param token unico del usuario.
     * @param param Parametros de la petición.
     */
    @POST("api/post/detail")
    Call<ResponseNoticiaNueva> postDetail(@Header("language") String language,
                                        @Header("token") String token, @Body NoticiaDetallesParameters param);

    /**
     * Metodo de conexión con el servidor.
     * @param language
     * @param token unico del usuario.
     * @param param Parametros de la petición.
     */
    @POST("api/comment/new")
    Call<ResponseNoticiaNueva> commentNew(@Header("language") String language,
                                          @Header("token") String token, @Body CommentNew param);


    /**
     * Metodo de conexión con el servidor. Permite editar un comentario en el sistema
     * @param language
     * @param token unico del usuario.
     * @param param Parametros de la petición.
     */
    @POST("api/comment/edit")
    Call<ResponseNoticiaNueva> commentEdit(@Header("language") String language,
                                          @Header("token") String token, @Body CommentNew param);

    /**
     * Metodo de conexión con el servidor. Permite borrar un comentario en el sistema.
     * @param language
     * @param token unico del usuario.
     * @param param Parametros de la petición.
     */
    @POST("api/comment/delete")
    Call<ResponseNoticiaNueva> commentDelete(@Header("language") String language,
                                          @Header("token") String token, @Body DeletePost param);

    /**
     * Metodo de conexión con el servidor.
     * @param language
     * @param token unico del usuario.
     * @param param Parametros de la petición.
     * {@link ReactionParametro}
     */
    @POST("api/reaction/new")
    Call<ResponseNoticiaReaction> reactionNew(@Header("language") String language,
                                              @Header("token") String token, @Body ReactionParametro param);


    /**
     * Metodo de conexión con el servidor.
     * @param language
     * @param token unico del usuario.
     * @param param Parametros de la petición.
     * {@link ReactionParametro}
     */
    @POST("api/reaction/delete")
    Call<ResponseNoticiaReaction> reactionDelete(@Header("language") String language,
                                              @Header("token") String token, @Body ReactionParametro param);

    /**
     * Metodo de conexión con el servidor.
     * @param language
     * @param token unico del usuario.
     * @param param Parametros de la petición.
     * {@link ReactionParametro}
     */
    @POST("api/actionReaction/new")
    Call<ResponseNoticiaReaction> actionReactionNew(@Header("language") String language,
                                               @Header("token") String token, @Body ReactionParametro param);


    /**
     * Metodo de conexión con el servidor.
     * @param language
     * @param token unico del usuario.
     * @param param Parametros de la petición.
     * {@link ReactionParametro}
     */
    @POST("api/actionReaction/delete")
    Call<ResponseNoticiaReaction> actionReactionDelete(@Header("language") String language,
                                                  @Header("token") String token, @Body ReactionParametro param);

    /**
     * Metodo de conexión con el servidor para obtener la renueva de un usuario.
     * @param language
     * @param token unico del usuario.
     * @return response
     * {@link ResponseGetRenove}
     */
    @POST("api/renove/getRenove")
    Call<ResponseGetRenove> getRenove(@Header("language") String language, @Header("token") String token);

    /**
     * Metodo de conexión con el servidor para obtener el detalle de un usuario.
     *
     * @param language
     * @param token
     * @param params
     */
    @POST("api/user/detail")
    Call<ResponseUsuarioDetalle> getUsuarioDetalle(@Header("language") String language,
                                                   @Header("token") String token, @Body UsuarioDetalleParameters params);


    /**
     * Metodo de conexión con el servidor para eliminar un post.
     *
     * @param language
     * @param token
     * @param params
     */
    @POST("api/post/delete")
    Call<NoticiaDeleteResponse> postDelete(@Header("language") String language,
                                           @Header("token") String token, @Body DeletePost params);



    /**
     * Metodo de conexión con el servidor para obtener las noticias que contienen la palabra buscada.
     * @param language
     * @param token
     * @param params
     * @return ResponseSearch
     */
    @POST("api/search/list")
    Call<ResponseSearch> searchWord(@Header("language") String language,
                                   @Header("token") String token, @Body SearchParameters params);


    /**
     * Metodo de conexión para informar de un problema.
     * @param language
     * @param token
     * @param params
     */
    @POST("api/problem/send")
    Call<ResponseProblem> sendProblem(@Header("language") String language,
                                   @Header("token") String token, @Body InformarProblemaParametrs params);

}
