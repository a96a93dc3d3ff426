/*
 * Stand-in for the app's server (http://backend.example/ and http://api.example/), which can't be
 * had. It serves every endpoint of servidor/Login.java and servidor/Main.java from state kept in
 * memory and seeded from stubs/datos.json. The app reaches it through the JVM proxy settings
 * http.proxyHost=127.0.0.1 and http.proxyPort=<port>.
 */
package cam.es.rie.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Servidor de pruebas: arrancar(), getPuerto(), parar() y el estado público para comprobar lo que
 * la app envió.
 */
public class ServidorStub {

    public static final int CODE_OK = 100;
    /** Petición rechazada (contraseña, correo, código, permiso...). */
    public static final int CODE_RECHAZO = 101;
    /** Token ausente o desconocido. */
    public static final int CODE_TOKEN = 102;
    public static final int TAM_PAGINA = 10;
    /** Host al que apuntan las URL de los ficheros (el proxy las devuelve a este servidor). */
    public static final String URL_FICHEROS = "http://api.example/files/";

    public static class Miembro {
        public String hash, nombre, apellidos, email, password, ciudad, pais, imagen;
        public List<String> idiomas = new ArrayList<>();
        /** Código de skill -> descripción. */
        public Map<String, String> skills = new LinkedHashMap<>(), expertas = new LinkedHashMap<>();
        /** Secuencia de la última vez que miró sus noticias y sus acciones (contadores). */
        public long vistoPosts, vistoAcciones;
    }

    public static class Accion {
        public String id, autor, texto;
    }

    public static class Post {
        public String id, autor, texto, imagen, fecha;
    }

    public static class Comentario {
        public String id, post, autor, texto, fecha;
        public long seq;
    }

    /** Reacción de un miembro a un post o a una acción: 0 love, 1 like, 2 dislike. */
    public static class Reaccion {
        public String objeto, autor;
        public boolean enAccion;
        public int tipo;
        public long seq;
    }

    public static class Propuesta {
        public String autor, formulario;
        public Map<String, String> respuestas = new LinkedHashMap<>();
        /** Id de la pregunta -> nombre del fichero subido. */
        public Map<String, String> ficheros = new LinkedHashMap<>();
    }

    public static class Problema {
        public String autor, pagina, descripcion;
    }

    public static class Fichero {
        public String nombre, tipo;
        public byte[] datos;
    }

    public final List<Miembro> miembros = new ArrayList<>();
    public final List<Accion> acciones = new ArrayList<>();
    public final List<Post> posts = new ArrayList<>();
    public final List<Comentario> comentarios = new ArrayList<>();
    public final List<Reaccion> reacciones = new ArrayList<>();
    public final List<Propuesta> propuestas = new ArrayList<>();
    public final List<Problema> problemas = new ArrayList<>();
    public final Map<String, Fichero> ficheros = new LinkedHashMap<>();
    /** Códigos de acceso aún sin usar. */
    public final List<String> codigos = new ArrayList<>();
    /** Peticiones de código al registrarse: "new:correo" o "recover:correo". */
    public final List<String> solicitudesCodigo = new ArrayList<>();
    /** Token -> hash del miembro. */
    public final Map<String, String> tokens = new HashMap<>();
    /** Rutas que una prueba hace fallar: con ese estado HTTP de error, o con 0 cortando sin respuesta. */
    public final Map<String, Integer> fallan = new HashMap<>();
    /** Formularios de renueva y catálogo de skills, tal como vienen en datos.json. */
    public final JsonArray formularios, catalogo;

    private final Gson gson = new Gson();
    private HttpServer http;
    private long seq, ids;

    private ServidorStub() {
        JsonObject datos = new JsonParser().parse(new InputStreamReader(
                ServidorStub.class.getResourceAsStream("/datos.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        formularios = datos.getAsJsonArray("formularios");
        catalogo = datos.getAsJsonArray("skills");
        for (JsonElement e : datos.getAsJsonArray("codigos")) codigos.add(e.getAsString());
        for (JsonElement e : datos.getAsJsonArray("miembros")) {
            JsonObject j = e.getAsJsonObject();
            Miembro m = new Miembro();
            m.hash = s(j, "hash"); m.nombre = s(j, "nombre"); m.apellidos = s(j, "apellidos");
            m.email = s(j, "email"); m.password = s(j, "password"); m.ciudad = s(j, "ciudad"); m.pais = s(j, "pais");
            for (JsonElement i : j.getAsJsonArray("idiomas")) m.idiomas.add(i.getAsString());
            for (JsonElement i : j.getAsJsonArray("skills")) m.skills.put(i.getAsString(), descripcionSkill(i.getAsString()));
            m.expertas.put(s(j, "experta"), descripcionSkill(s(j, "experta")));
            m.imagen = guardaFichero("png", png(s(j, "color"), 200, 200));
            miembros.add(m);
            for (JsonElement i : j.getAsJsonArray("acciones")) {
                Accion a = new Accion();
                a.id = "a" + (++ids); a.autor = m.hash; a.texto = i.getAsString();
                acciones.add(a);
            }
        }
        JsonArray ps = datos.getAsJsonArray("posts");
        for (int i = 0; i < ps.size(); i++) {
            JsonObject j = ps.get(i).getAsJsonObject();
            Post p = new Post();
            p.id = String.valueOf(i + 1); p.autor = s(j, "autor"); p.texto = s(j, "texto");
            p.fecha = fecha(new Date(System.currentTimeMillis() - (ps.size() - i) * 3600000L));
            if (j.has("color")) p.imagen = guardaFichero("png", png(s(j, "color"), 500, 300));
            posts.add(p);
            if (j.has("comentarios")) {
                for (JsonElement c : j.getAsJsonArray("comentarios")) {
                    comenta(p.id, s(c.getAsJsonObject(), "autor"), s(c.getAsJsonObject(), "texto"));
                }
            }
            if (j.has("reacciones")) {
                for (Map.Entry<String, JsonElement> r : j.getAsJsonObject("reacciones").entrySet()) {
                    reacciona(p.id, false, r.getKey(), r.getValue().getAsInt());
                }
            }
        }
        for (JsonElement e : datos.getAsJsonArray("reaccionesAcciones")) {
            JsonObject j = e.getAsJsonObject();
            reacciona(acciones.get(j.get("accion").getAsInt()).id, true, s(j, "autor"), j.get("tipo").getAsInt());
        }
        // Lo sembrado ya se ha visto: los contadores cuentan desde el arranque.
        for (Miembro m : miembros) {
            m.vistoPosts = seq; m.vistoAcciones = seq;
        }
    }

    /** Arranca un servidor nuevo, con el estado recién sembrado, en un puerto libre de 127.0.0.1. */
    public static ServidorStub arrancar() {
        return arrancar(0);
    }

    static ServidorStub arrancar(int puerto) {
        ServidorStub s = new ServidorStub();
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
        s.http.createContext("/", s::atiende);
        s.http.start();
        return s;
    }

    public int getPuerto() {
        return http.getAddress().getPort();
    }

    public void parar() {
        http.stop(0);
    }

    /** Arranca el servidor solo (puerto opcional como argumento) y escribe su puerto. */
    public static void main(String[] args) {
        ServidorStub s = arrancar(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.getPuerto());
    }

    // ---------------------------------------------------------------- HTTP

    /** Una petición ya leída: cabeceras, cuerpo JSON o partes multipart y el miembro del token. */
    static class Peticion {
        String ruta, idioma, token;
        JsonObject json = new JsonObject();
        Map<String, Parte> partes = new LinkedHashMap<>();
        Miembro yo;

        String p(String clave) {
            if (partes.containsKey(clave)) return partes.get(clave).texto();
            JsonElement e = json.get(clave);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }

    static class Parte {
        String nombre, fichero, tipo;
        byte[] datos;

        String texto() {
            return new String(datos, StandardCharsets.UTF_8);
        }
    }

    private synchronized void atiende(HttpExchange ex) throws IOException {
        try {
            String ruta = ex.getRequestURI().getPath();
            byte[] cuerpo = lee(ex.getRequestBody());
            Integer fallo = fallan.get(ruta);
            if (fallo != null) {
                if (fallo == 0) ex.close(); else responde(ex, fallo, "text/plain", "fallo".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (ruta.startsWith("/files/")) {
                Fichero f = ficheros.get(ruta.substring(7));
                if (f == null) {
                    responde(ex, 404, "text/plain", "no existe".getBytes(StandardCharsets.UTF_8));
                } else {
                    responde(ex, 200, f.tipo, f.datos);
                }
                return;
            }
            Peticion pe = new Peticion();
            pe.ruta = ruta;
            String idioma = ex.getRequestHeaders().getFirst("language");
            if (idioma == null) idioma = ex.getRequestHeaders().getFirst("deviceLanguage");
            pe.idioma = idioma != null && idioma.startsWith("en") ? "en" : "es";
            String tipo = ex.getRequestHeaders().getFirst("Content-Type");
            if (tipo != null && tipo.startsWith("multipart/")) {
                pe.partes = multipart(cuerpo, tipo);
            } else if (cuerpo.length > 0) {
                JsonElement e = new JsonParser().parse(new String(cuerpo, StandardCharsets.UTF_8));
                if (e.isJsonObject()) pe.json = e.getAsJsonObject();
            }
            JsonObject r;
            if (!RUTAS_LOGIN.contains(ruta) && !RUTAS_MAIN.contains(ruta)) {
                responde(ex, 404, "text/plain", ("ruta desconocida: " + ruta).getBytes(StandardCharsets.UTF_8));
                return;
            } else if (RUTAS_MAIN.contains(ruta)) {
                pe.token = ex.getRequestHeaders().getFirst("token");
                pe.yo = pe.token == null ? null : miembro(tokens.get(pe.token));
                r = pe.yo == null ? error(pe, CODE_TOKEN, "Sesión caducada, vuelva a entrar", "Session expired, please sign in again")
                        : atiendeMain(pe);
            } else {
                r = atiendeLogin(pe);
            }
            responde(ex, 200, "application/json; charset=utf-8", gson.toJson(r).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            responde(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void responde(HttpExchange ex, int estado, String tipo, byte[] datos) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(estado, datos.length);
        OutputStream os = ex.getResponseBody();
        os.write(datos);
        os.close();
    }

    private static byte[] lee(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    private static final Pattern NOMBRE = Pattern.compile("[; ]name=\"([^\"]*)\""),
            FICHERO = Pattern.compile("filename=\"([^\"]*)\""),
            TIPO = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)");

    /** Lee un cuerpo multipart/form-data; trabaja en ISO-8859-1 para conservar los bytes. */
    static Map<String, Parte> multipart(byte[] cuerpo, String contentType) {
        Map<String, Parte> partes = new LinkedHashMap<>();
        String limite = "--" + contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String trozo : new String(cuerpo, StandardCharsets.ISO_8859_1).split(Pattern.quote(limite))) {
            int h = trozo.indexOf("\r\n\r\n");
            if (trozo.startsWith("--") || h < 0) continue;
            String cabeceras = trozo.substring(0, h);
            Parte p = new Parte();
            Matcher m = NOMBRE.matcher(cabeceras);
            if (!m.find()) continue;
            p.nombre = m.group(1);
            m = FICHERO.matcher(cabeceras);
            if (m.find()) p.fichero = m.group(1);
            m = TIPO.matcher(cabeceras);
            p.tipo = m.find() ? m.group(1).trim() : "text/plain";
            String contenido = trozo.substring(h + 4);
            if (contenido.endsWith("\r\n")) contenido = contenido.substring(0, contenido.length() - 2);
            p.datos = contenido.getBytes(StandardCharsets.ISO_8859_1);
            partes.put(p.nombre, p);
        }
        return partes;
    }

    // ---------------------------------------------------------------- utilidades

    private static String s(JsonObject j, String clave) {
        JsonElement e = j.get(clave);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String fecha(Date d) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(d);
    }

    private static String texto(Peticion pe, String es, String en) {
        return "en".equals(pe.idioma) ? en : es;
    }

    private static boolean vacio(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Objeto JSON a partir de pares clave, valor. */
    private JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            j.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : gson.toJsonTree(v));
        }
        return j;
    }

    /** Respuesta {"code", "response": {"body", "common"}}; common solo si se da. */
    private JsonObject ok(JsonElement body, JsonObject common) {
        JsonObject resp = o("body", body);
        if (common != null) resp.add("common", common);
        return o("code", CODE_OK, "response", resp);
    }

    /** Rutas cuyo body es una lista: en un error no llevan body (sería un objeto). */
    private static final List<String> RUTAS_LISTA = Arrays.asList(
            "/api/post/list", "/api/user/list", "/api/renove/getRenove", "/api/skill/list");

    private JsonObject error(Peticion pe, int code, String es, String en) {
        String msg = texto(pe, es, en);
        JsonObject resp = RUTAS_LISTA.contains(pe.ruta) ? new JsonObject()
                : o("body", o("title", texto(pe, "Aviso", "Notice"), "message", msg));
        return o("code", code, "response", resp);
    }

    private Miembro miembro(String hash) {
        for (Miembro m : miembros) if (m.hash.equals(hash)) return m;
        return null;
    }

    private Miembro miembroPorEmail(String email) {
        for (Miembro m : miembros) if (email != null && m.email.equalsIgnoreCase(email.trim())) return m;
        return null;
    }

    private Post post(String id) {
        for (Post p : posts) if (p.id.equals(id)) return p;
        return null;
    }

    private Accion accion(String id) {
        for (Accion a : acciones) if (a.id.equals(id)) return a;
        return null;
    }

    private Comentario comentario(String id) {
        for (Comentario c : comentarios) if (c.id.equals(id)) return c;
        return null;
    }

    private String descripcionSkill(String codigo) {
        for (JsonElement f : catalogo) {
            for (JsonElement sk : f.getAsJsonObject().getAsJsonArray("skills")) {
                if (codigo.equals(s(sk.getAsJsonObject(), "id"))) return s(sk.getAsJsonObject(), "descripcion");
            }
        }
        return codigo;
    }

    private String guardaFichero(String extension, byte[] datos) {
        Fichero f = new Fichero();
        f.nombre = UUID.randomUUID().toString().replace("-", "") + "." + extension;
        f.tipo = "png".equals(extension) ? "image/png" : "jpg".equals(extension) ? "image/jpeg" : "application/octet-stream";
        f.datos = datos;
        ficheros.put(f.nombre, f);
        return f.nombre;
    }

    private String guardaParte(Parte p) {
        String ext = p.fichero != null && p.fichero.contains(".") ? p.fichero.substring(p.fichero.lastIndexOf('.') + 1) : "jpg";
        String nombre = guardaFichero(ext.toLowerCase(), p.datos);
        if (p.tipo != null && !p.tipo.startsWith("text/")) ficheros.get(nombre).tipo = p.tipo;
        return nombre;
    }

    /** Imagen de un color, para las fotos sembradas. */
    private static byte[] png(String color, int ancho, int alto) {
        BufferedImage img = new BufferedImage(ancho, alto, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, ancho, alto);
        g.setColor(Color.WHITE);
        g.fillOval(ancho / 4, alto / 4, ancho / 2, alto / 2);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", bos);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
        return bos.toByteArray();
    }

    private Comentario comenta(String post, String autor, String texto) {
        Comentario c = new Comentario();
        c.id = "c" + (++ids); c.post = post; c.autor = autor; c.texto = texto;
        c.fecha = fecha(new Date()); c.seq = ++seq;
        comentarios.add(c);
        return c;
    }

    /** Una reacción por miembro y objeto: la nueva sustituye a la anterior. */
    private void reacciona(String objeto, boolean enAccion, String autor, int tipo) {
        quitaReaccion(objeto, enAccion, autor);
        Reaccion r = new Reaccion();
        r.objeto = objeto; r.enAccion = enAccion; r.autor = autor; r.tipo = tipo; r.seq = ++seq;
        reacciones.add(r);
    }

    private boolean quitaReaccion(String objeto, boolean enAccion, String autor) {
        for (int i = 0; i < reacciones.size(); i++) {
            Reaccion r = reacciones.get(i);
            if (r.objeto.equals(objeto) && r.enAccion == enAccion && r.autor.equals(autor)) {
                reacciones.remove(i);
                return true;
            }
        }
        return false;
    }

    /** Cuenta [love, like, dislike] de un objeto y la reacción de "quien" (-1 si no hay). */
    private int[] cuenta(String objeto, boolean enAccion, String quien) {
        int[] c = {0, 0, 0, -1};
        for (Reaccion r : reacciones) {
            if (r.objeto.equals(objeto) && r.enAccion == enAccion) {
                c[r.tipo]++;
                if (r.autor.equals(quien)) c[3] = r.tipo;
            }
        }
        return c;
    }

    /** Contadores: reacciones y comentarios de otros en mis posts, reacciones en mis acciones. */
    private JsonObject common(Miembro yo) {
        int enPosts = 0, enAcciones = 0;
        for (Reaccion r : reacciones) {
            if (r.autor.equals(yo.hash)) continue;
            if (!r.enAccion && r.seq > yo.vistoPosts && post(r.objeto) != null && post(r.objeto).autor.equals(yo.hash)) enPosts++;
            if (r.enAccion && r.seq > yo.vistoAcciones && accion(r.objeto) != null && accion(r.objeto).autor.equals(yo.hash)) enAcciones++;
        }
        for (Comentario c : comentarios) {
            if (!c.autor.equals(yo.hash) && c.seq > yo.vistoPosts && post(c.post) != null && post(c.post).autor.equals(yo.hash)) enPosts++;
        }
        return o("postInteractions", enPosts, "interactions", enAcciones);
    }

    // ---------------------------------------------------------------- rutas

    static final List<String> RUTAS_LOGIN = Arrays.asList("/api/user/checkEmail",
            "/api/user/rememberPassword", "/api/user/login", "/api/skill/list", "/api/user/register");
    static final List<String> RUTAS_MAIN = Arrays.asList("/api/post/new", "/api/post/edit",
            "/api/renove/new", "/api/user/edit", "/api/post/list", "/api/user/list", "/api/post/detail",
            "/api/comment/new", "/api/comment/edit", "/api/comment/delete", "/api/reaction/new",
            "/api/reaction/delete", "/api/actionReaction/new", "/api/actionReaction/delete",
            "/api/renove/getRenove", "/api/user/detail", "/api/post/delete", "/api/search/list",
            "/api/problem/send");


    // ---------------------------------------------------------------- forma de las respuestas

    private JsonObject imagen(String fichero) {
        String url = URL_FICHEROS + fichero;
        return o("cut1", url, "cut2", url, "cut3", url, "cut4", url);
    }

    private JsonArray skills(Map<String, String> mapa) {
        JsonArray a = new JsonArray();
        for (Map.Entry<String, String> e : mapa.entrySet()) a.add(o("code", e.getKey(), "descripcion", e.getValue()));
        return a;
    }

    private JsonObject accion(Accion a, Miembro yo) {
        int[] c = cuenta(a.id, true, yo.hash);
        return o("id", a.id, "text", a.texto, "likes", c[1], "dislikes", c[2], "loves", c[0], "reaction", c[3]);
    }

    private JsonArray acciones(Miembro de, Miembro yo) {
        JsonArray a = new JsonArray();
        for (Accion ac : acciones) if (ac.autor.equals(de.hash)) a.add(accion(ac, yo));
        return a;
    }

    /** BodyUsuarios / search.User / autor de noticias y comentarios. */
    private JsonObject usuario(Miembro m) {
        return o("hash", m.hash, "name", m.nombre, "surname", m.apellidos, "city", m.ciudad, "country", m.pais,
                "image", imagen(m.imagen), "expertSkills", skills(m.expertas));
    }

    /** BodyLogin / BodyRegister. */
    private JsonObject perfil(Miembro m, String token, String mensaje) {
        JsonObject j = usuario(m);
        j.addProperty("token", token);
        j.addProperty("email", m.email);
        if (mensaje != null) j.addProperty("message", mensaje);
        j.add("language", gson.toJsonTree(m.idiomas));
        j.add("skills", skills(m.skills));
        j.add("actions", acciones(m, m));
        return j;
    }

    /** Noticia con sus cuentas, la reacción de "yo" (-1 si no hay) y sus comentarios. */
    private JsonObject noticia(Post p, Miembro yo) {
        int[] c = cuenta(p.id, false, yo.hash);
        JsonArray cs = new JsonArray();
        for (Comentario co : comentarios) {
            if (co.post.equals(p.id)) cs.add(o("id", co.id, "user", usuario(miembro(co.autor)), "text", co.texto, "datetime", co.fecha));
        }
        JsonObject j = o("id", p.id, "user", usuario(miembro(p.autor)), "text", p.texto, "datetime", p.fecha,
                "likes", c[1], "dislikes", c[2], "loves", c[0], "reaction", c[3], "comments", cs);
        if (p.imagen != null) j.add("image", imagen(p.imagen));
        return j;
    }

    /** Posts del más nuevo al más viejo. */
    private List<Post> postsRecientes() {
        List<Post> l = new ArrayList<>(posts);
        Collections.sort(l, (a, b) -> Long.compare(Long.parseLong(b.id), Long.parseLong(a.id)));
        return l;
    }

    // ---------------------------------------------------------------- endpoints de Login

    private JsonObject atiendeLogin(Peticion pe) {
        String email = pe.p("email");
        Miembro m = miembroPorEmail(email);
        switch (pe.ruta) {
            case "/api/user/login":
                if (m == null || !m.password.equalsIgnoreCase(String.valueOf(pe.p("password")))) {
                    return error(pe, CODE_RECHAZO, "El correo o la contraseña no son correctos", "Wrong email or password");
                }
                return ok(perfil(m, nuevoToken(m), null), null);
            case "/api/user/checkEmail":
                if (m != null) return error(pe, CODE_RECHAZO, "El correo ya está registrado", "The email is already registered");
                return ok(o("message", texto(pe, "Correo disponible", "Email available")), null);
            case "/api/user/rememberPassword":
                JsonObject r = m == null
                        ? o("code", CODE_RECHAZO, "responseBodyRememberPassword", o("bodyRememberPassword",
                                o("message", texto(pe, "No hay ningún miembro con ese correo", "No member has that email"))))
                        : o("code", CODE_OK, "responseBodyRememberPassword", o("bodyRememberPassword",
                                o("message", texto(pe, "Le hemos enviado un correo para recuperar la contraseña",
                                        "We have sent you an email to recover your password"))));
                return r;
            case "/api/skill/list":
                JsonArray familias = new JsonArray();
                for (JsonElement f : catalogo) {
                    JsonObject fj = f.getAsJsonObject();
                    JsonArray sks = new JsonArray();
                    for (JsonElement sk : fj.getAsJsonArray("skills")) {
                        sks.add(o("codSkill", sk.getAsJsonObject().get("id").getAsInt(), "desSkill",
                                s(sk.getAsJsonObject(), "descripcion"), "codFamilia", s(fj, "id")));
                    }
                    familias.add(o("code", s(fj, "id"), "descripcion", s(fj, "descripcion"), "skills", sks));
                }
                return ok(familias, null);
            default: // /api/user/register
                String codigo = pe.p("code");
                if (vacio(email) || vacio(pe.p("password")) || vacio(pe.p("name"))) {
                    return error(pe, CODE_RECHAZO, "Faltan datos del registro", "Registration data missing");
                } else if (m != null) {
                    return error(pe, CODE_RECHAZO, "El correo ya está registrado", "The email is already registered");
                } else if (!pe.partes.containsKey("expertSkills")) {
                    return error(pe, CODE_RECHAZO, "Indique su aportación experta", "Choose your expert skill");
                } else if ("new".equals(codigo) || "recover".equals(codigo)) {
                    solicitudesCodigo.add(codigo + ":" + email.trim());
                } else if (codigo == null || !codigos.remove(codigo.trim())) {
                    return error(pe, CODE_RECHAZO, "El código de acceso no es válido", "The access code is not valid");
                }
                m = new Miembro();
                m.hash = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                m.password = pe.p("password");
                m.vistoPosts = seq;
                m.vistoAcciones = seq;
                datosMiembro(m, pe);
                miembros.add(m);
                String aviso = "new".equals(codigo) ? texto(pe, ". Le enviaremos un código de acceso por correo", ". We will email you an access code")
                        : "recover".equals(codigo) ? texto(pe, ". Le reenviaremos su código de acceso por correo", ". We will email your access code again") : "";
                return ok(perfil(m, nuevoToken(m), texto(pe, "Registro completado", "Registration completed") + aviso), null);
        }
    }

    private String nuevoToken(Miembro m) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, m.hash);
        return token;
    }

    /** Copia al miembro los datos de un registro o una edición; una parte que no llega no cambia nada. */
    private void datosMiembro(Miembro m, Peticion pe) {
        if (pe.p("name") != null) m.nombre = pe.p("name");
        if (pe.p("surname") != null) m.apellidos = pe.p("surname");
        if (pe.p("email") != null) m.email = pe.p("email").trim();
        if (pe.p("city") != null) m.ciudad = pe.p("city");
        if (pe.p("country") != null) m.pais = pe.p("country");
        if (pe.partes.containsKey("image")) m.imagen = guardaParte(pe.partes.get("image"));
        if (pe.p("language") != null) {
            m.idiomas.clear();
            for (JsonElement e : new JsonParser().parse(pe.p("language")).getAsJsonArray()) m.idiomas.add(e.getAsString());
        }
        if (pe.p("skills") != null) leeSkills(pe.p("skills"), m.skills);
        if (pe.p("expertSkills") != null) leeSkills(pe.p("expertSkills"), m.expertas);
        if (pe.p("actions") != null) {
            List<Accion> nuevas = new ArrayList<>();
            for (JsonElement e : new JsonParser().parse(pe.p("actions")).getAsJsonArray()) {
                String id = s(e.getAsJsonObject(), "id");
                Accion a = id != null && accion(id) != null && accion(id).autor.equals(m.hash) ? accion(id) : new Accion();
                if (a.id == null) {
                    a.id = "a" + (++ids);
                    a.autor = m.hash;
                }
                a.texto = s(e.getAsJsonObject(), "text");
                nuevas.add(a);
            }
            for (int i = acciones.size() - 1; i >= 0; i--) if (acciones.get(i).autor.equals(m.hash)) acciones.remove(i);
            acciones.addAll(nuevas);
        }
    }

    private void leeSkills(String json, Map<String, String> destino) {
        destino.clear();
        for (JsonElement e : new JsonParser().parse(json).getAsJsonArray()) {
            String codigo = s(e.getAsJsonObject(), "code"), desc = s(e.getAsJsonObject(), "descripcion");
            destino.put(codigo, desc != null ? desc : descripcionSkill(codigo));
        }
    }

    // ---------------------------------------------------------------- endpoints de Main

    private JsonObject atiendeMain(Peticion pe) {
        Miembro yo = pe.yo;
        String id = pe.p("id");
        Post p;
        Comentario c;
        switch (pe.ruta) {
            case "/api/user/edit":
                String email = pe.p("email");
                if (pe.p("newPassword") != null && !yo.password.equalsIgnoreCase(String.valueOf(pe.p("oldPassword")))) {
                    return error(pe, CODE_RECHAZO, "La contraseña actual no es correcta", "The current password is not correct");
                } else if (email != null && miembroPorEmail(email) != null && miembroPorEmail(email) != yo) {
                    return error(pe, CODE_RECHAZO, "El correo ya está registrado", "The email is already registered");
                }
                if (pe.p("newPassword") != null) yo.password = pe.p("newPassword");
                datosMiembro(yo, pe);
                return ok(perfil(yo, pe.token, texto(pe, "Perfil actualizado", "Profile updated")), null);
            case "/api/post/list":
                String lastId = pe.p("lastId");
                JsonArray pagina = new JsonArray();
                for (Post po : postsRecientes()) {
                    if (pagina.size() < TAM_PAGINA && (vacio(lastId) || Long.parseLong(po.id) < Long.parseLong(lastId))) {
                        pagina.add(noticia(po, yo));
                    }
                }
                JsonObject comun = common(yo);
                if (vacio(lastId)) yo.vistoPosts = seq;
                return ok(pagina, comun);
            case "/api/user/list":
                JsonArray usuarios = new JsonArray();
                for (Miembro m : miembros) if (m != yo) usuarios.add(usuario(m));
                comun = common(yo);
                yo.vistoAcciones = seq;
                return ok(usuarios, comun);
            case "/api/user/detail":
                Miembro m = miembro(id);
                if (m == null) return error(pe, CODE_RECHAZO, "El miembro no existe", "No such member");
                JsonObject d = usuario(m);
                d.addProperty("email", m.email);
                d.add("language", gson.toJsonTree(m.idiomas));
                d.add("skills", skills(m.skills));
                d.add("actions", acciones(m, yo));
                return ok(d, null);
            case "/api/post/new":
            case "/api/post/edit":
                p = "/api/post/new".equals(pe.ruta) ? new Post() : post(id);
                if (p == null || p.id != null && !p.autor.equals(yo.hash)) {
                    return error(pe, CODE_RECHAZO, "No puede modificar esta noticia", "You can't change this post");
                } else if (vacio(pe.p("text")) && !pe.partes.containsKey("image") && p.imagen == null) {
                    return error(pe, CODE_RECHAZO, "Escriba un texto o elija una foto", "Write a text or choose a picture");
                }
                if (p.id == null) {
                    long max = 0;
                    for (Post po : posts) max = Math.max(max, Long.parseLong(po.id));
                    p.id = String.valueOf(max + 1);
                    p.autor = yo.hash;
                    p.fecha = fecha(new Date());
                    posts.add(p);
                }
                p.texto = pe.p("text") == null ? "" : pe.p("text");
                if (pe.partes.containsKey("image")) p.imagen = guardaParte(pe.partes.get("image"));
                return ok(noticia(p, yo), null);
            case "/api/post/delete":
                p = post(id);
                if (p == null || !p.autor.equals(yo.hash)) {
                    return error(pe, CODE_RECHAZO, "No puede borrar esta noticia", "You can't delete this post");
                }
                posts.remove(p);
                for (int i = comentarios.size() - 1; i >= 0; i--) if (comentarios.get(i).post.equals(id)) comentarios.remove(i);
                for (int i = reacciones.size() - 1; i >= 0; i--) {
                    if (!reacciones.get(i).enAccion && reacciones.get(i).objeto.equals(id)) reacciones.remove(i);
                }
                return ok(o("id", id), null);
            case "/api/post/detail":
                p = post(id);
                return p == null ? error(pe, CODE_RECHAZO, "La noticia no existe", "No such post") : ok(noticia(p, yo), null);
            case "/api/comment/new":
                p = post(id);
                if (p == null) return error(pe, CODE_RECHAZO, "La noticia no existe", "No such post");
                if (vacio(pe.p("text"))) return error(pe, CODE_RECHAZO, "Escriba el comentario", "Write the comment");
                comenta(p.id, yo.hash, pe.p("text"));
                return ok(noticia(p, yo), null);
            case "/api/comment/edit":
            case "/api/comment/delete":
                c = comentario(id);
                if (c == null || !c.autor.equals(yo.hash)) {
                    return error(pe, CODE_RECHAZO, "No puede modificar este comentario", "You can't change this comment");
                } else if ("/api/comment/delete".equals(pe.ruta)) {
                    comentarios.remove(c);
                } else if (vacio(pe.p("text"))) {
                    return error(pe, CODE_RECHAZO, "Escriba el comentario", "Write the comment");
                } else {
                    c.texto = pe.p("text");
                }
                return ok(noticia(post(c.post), yo), null);
            case "/api/reaction/new":
            case "/api/reaction/delete":
            case "/api/actionReaction/new":
            case "/api/actionReaction/delete":
                boolean enAccion = pe.ruta.startsWith("/api/actionReaction");
                if (enAccion ? accion(id) == null : post(id) == null) {
                    return error(pe, CODE_RECHAZO, "No existe", "Not found");
                }
                if (pe.ruta.endsWith("/delete")) {
                    quitaReaccion(id, enAccion, yo.hash);
                } else if (!"0".equals(pe.p("type")) && !"1".equals(pe.p("type")) && !"2".equals(pe.p("type"))) {
                    return error(pe, CODE_RECHAZO, "Reacción desconocida", "Unknown reaction");
                } else {
                    reacciona(id, enAccion, yo.hash, Integer.parseInt(pe.p("type")));
                }
                int[] n = cuenta(id, enAccion, yo.hash);
                return o("code", CODE_OK, "response", o("body",
                        o("id", id, "likes", n[1], "dislikes", n[2], "loves", n[0], "reaction", n[3])));
            case "/api/renove/getRenove":
                return ok(formularios, common(yo));
            case "/api/renove/new":
                JsonObject formulario = null;
                for (JsonElement f : formularios) {
                    if (f.getAsJsonObject().get("id").getAsString().equals(pe.p("renovationType"))) formulario = f.getAsJsonObject();
                }
                if (formulario == null) return error(pe, CODE_RECHAZO, "El formulario no existe", "No such form");
                Propuesta pr = new Propuesta();
                pr.autor = yo.hash;
                pr.formulario = pe.p("renovationType");
                for (JsonElement q : formulario.getAsJsonArray("questions")) {
                    Parte parte = pe.partes.get(s(q.getAsJsonObject(), "id"));
                    if (parte == null) continue;
                    if (parte.fichero != null) {
                        pr.ficheros.put(parte.nombre, guardaParte(parte));
                    } else {
                        pr.respuestas.put(parte.nombre, parte.texto());
                    }
                }
                propuestas.add(pr);
                JsonArray cuerpo = new JsonArray();
                cuerpo.add(o("id", String.valueOf(propuestas.size()), "message", texto(pe, "Propuesta recibida", "Proposal received")));
                return ok(cuerpo, null);
            case "/api/search/list":
                String buscado = pe.p("search") == null ? "" : pe.p("search").trim().toLowerCase();
                JsonArray ps = new JsonArray(), us = new JsonArray();
                for (Post po : postsRecientes()) {
                    if (!buscado.isEmpty() && po.texto.toLowerCase().contains(buscado)) {
                        JsonObject j = o("id", po.id, "user", usuario(miembro(po.autor)), "text", po.texto);
                        if (po.imagen != null) j.add("image", imagen(po.imagen));
                        ps.add(j);
                    }
                }
                for (Miembro mi : miembros) {
                    if (!buscado.isEmpty() && (mi.nombre + " " + mi.apellidos).toLowerCase().contains(buscado)) us.add(usuario(mi));
                }
                return ok(o("posts", ps, "users", us), common(yo));
            default: // /api/problem/send
                if (vacio(pe.p("description"))) return error(pe, CODE_RECHAZO, "Describa el problema", "Describe the problem");
                Problema pb = new Problema();
                pb.autor = yo.hash;
                pb.pagina = pe.p("page");
                pb.descripcion = pe.p("description");
                problemas.add(pb);
                return o("code", CODE_OK);
        }
    }
}
