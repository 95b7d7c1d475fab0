// Stand-in for the town's web service, which can't be reached from here: a small HTTP server on
// 127.0.0.1 that answers getMenu, getMapa, getTarjeta, getEntrada and login from the towns in
// datos.json. It is not part of the app; the tests and the start (src/start) point Usuario at it.
package servicioweb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ServicioWeb {

    /** A request without one of the parameters its method needs; answered with HTTP 400. */
    private static class FaltaParametro extends Exception {
        FaltaParametro(String nombre) {
            super("Falta el parámetro " + nombre);
        }
    }

    private final JSONObject datos;
    private final HttpServer servidor;
    /** Tickets and cards that are inside a facility now, as "entidad/tipo/código". */
    private final Set<String> dentro = new HashSet<>();

    /** The towns of datos.json, as a fresh copy that a caller may change before serving it. */
    public static JSONObject datos() throws IOException, JSONException {
        try (InputStream in = ServicioWeb.class.getResourceAsStream("/datos.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Starts serving these towns on a free port of 127.0.0.1. */
    public ServicioWeb(JSONObject datos) throws IOException {
        this.datos = datos;
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        servidor.createContext("/", this::atender);
        servidor.start();
    }

    /** The address to hand to Usuario.setUrlWS: the method name is appended to it. */
    public String getUrl() {
        return "http://127.0.0.1:" + servidor.getAddress().getPort() + "/";
    }

    public void parar() {
        servidor.stop(0);
    }

    private void atender(HttpExchange intercambio) throws IOException {
        int estado = 200;
        String cuerpo;
        try {
            JSONObject respuesta = responder(intercambio.getRequestURI().getPath().substring(1),
                    parametros(intercambio.getRequestURI().getRawQuery()));
            if (respuesta == null) {
                estado = 404;
                cuerpo = "Método desconocido";
            } else {
                cuerpo = respuesta.toString();
            }
        } catch (FaltaParametro e) {
            estado = 400;
            cuerpo = e.getMessage();
        } catch (JSONException e) {
            estado = 500;
            cuerpo = e.getMessage();
        }
        byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
        intercambio.getResponseHeaders().set("Content-Type",
                estado == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        intercambio.sendResponseHeaders(estado, bytes.length);
        try (OutputStream out = intercambio.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Query parameters; a name without "=" has no value, as OkHttp writes a null value. */
    private static Map<String, String> parametros(String query) {
        Map<String, String> parametros = new HashMap<>();
        if (query == null) {
            return parametros;
        }
        for (String par : query.split("&")) {
            int igual = par.indexOf('=');
            String nombre = URLDecoder.decode(igual < 0 ? par : par.substring(0, igual), StandardCharsets.UTF_8);
            parametros.put(nombre, igual < 0 ? null : URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
        }
        return parametros;
    }

    private static String requerido(Map<String, String> parametros, String nombre) throws FaltaParametro {
        String valor = parametros.get(nombre);
        if (valor == null) {
            throw new FaltaParametro(nombre);
        }
        return valor;
    }

    private JSONObject responder(String metodo, Map<String, String> p) throws FaltaParametro, JSONException {
        switch (metodo) {
            case "getMenu":
                requerido(p, "DEVICE_TOKEN");
                return menu(requerido(p, "ENTIDAD"));
            case "getMapa":
                requerido(p, "DEVICE_TOKEN");
                return mapa(requerido(p, "ENTIDAD"));
            case "getTarjeta":
                requerido(p, "ID_USUARIO_LECTOR");
                return lectura(requerido(p, "ENTIDAD"), "tarjetas", requerido(p, "NUM_TARJETA"));
            case "getEntrada":
                requerido(p, "ID_USUARIO_LECTOR");
                return lectura(requerido(p, "ENTIDAD"), "entradas", requerido(p, "ID_ENTRADA"));
            case "login":
                requerido(p, "DEVICE_TOKEN");
                return login(requerido(p, "ENTIDAD"), requerido(p, "USUARIO"), requerido(p, "PASSWORD"));
            default:
                return null;
        }
    }

    private JSONObject entidad(String id) throws JSONException {
        return datos.getJSONObject("entidades").optJSONObject(id);
    }

    private static JSONObject desconocida(String id) throws JSONException {
        return new JSONObject().put("VALOR", 0).put("TEXTO", "No existe la entidad " + id);
    }

    private JSONObject menu(String id) throws JSONException {
        JSONObject entidad = entidad(id);
        if (entidad == null) {
            return desconocida(id).put("IDIOMA_DEFECTO", 0);
        }
        return new JSONObject().put("VALOR", 1)
                .put("IDIOMA_DEFECTO", entidad.getInt("IDIOMA_DEFECTO"))
                .put("TEXTO", entidad.getJSONArray("menu"));
    }

    /** VALOR 2 for a map with markers, 1 for one without. */
    private JSONObject mapa(String id) throws JSONException {
        JSONObject entidad = entidad(id);
        if (entidad == null) {
            return desconocida(id);
        }
        JSONObject mapa = new JSONObject(entidad.getJSONObject("mapa").toString());
        JSONArray marcadores = mapa.optJSONArray("MARCADORES");
        return mapa.put("VALOR", marcadores != null && marcadores.length() > 0 ? 2 : 1);
    }

    /** A known code that is outside comes in (VALOR 1); read again it goes out (VALOR 2). */
    private JSONObject lectura(String id, String tipo, String codigo) throws JSONException {
        JSONObject entidad = entidad(id);
        JSONObject titular = entidad == null ? null : entidad.getJSONObject(tipo).optJSONObject(codigo);
        JSONObject respuesta = new JSONObject();
        if (titular == null) {
            return respuesta.put("VALOR", -1).put("TEXTO", "El código " + codigo + " no es válido")
                    .put("URL_IMAGEN", "").put("NOMBRE_INSTALACION", "").put("NOMBRE_USUARIO", "");
        }
        String clave = id + "/" + tipo + "/" + codigo;
        boolean entra = !dentro.remove(clave);
        if (entra) {
            dentro.add(clave);
        }
        return respuesta.put("VALOR", entra ? 1 : 2)
                .put("TEXTO", entra ? "Entrada registrada" : "Salida registrada")
                .put("URL_IMAGEN", titular.getString("URL_IMAGEN"))
                .put("NOMBRE_INSTALACION", titular.getString("NOMBRE_INSTALACION"))
                .put("NOMBRE_USUARIO", titular.getString("NOMBRE_USUARIO"));
    }

    private JSONObject login(String id, String usuario, String password) throws JSONException {
        JSONObject entidad = entidad(id);
        if (entidad == null) {
            return desconocida(id);
        }
        if (usuario.isEmpty() || password.isEmpty()) {
            return new JSONObject().put("VALOR", 0).put("TEXTO", "Escribe tu usuario y tu contraseña");
        }
        if (!password.equals(entidad.getJSONObject("usuarios").optString(usuario, null))) {
            return new JSONObject().put("VALOR", 0).put("TEXTO", "Usuario o contraseña incorrectos");
        }
        return new JSONObject().put("VALOR", 1).put("TEXTO", "Bienvenido, " + usuario);
    }
}
