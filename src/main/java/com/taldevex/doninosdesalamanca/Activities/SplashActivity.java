/*
 * Runs at start-up to register the device and load remote settings before opening MainActivity.
 * onCreate creates the notification channel, stores the Firebase device token in Crashlytics and
 * Usuario, then asks the web service for the bottom menu. Only a successful menu reply with VALOR
 * 1 goes on to the map request, whose method opens MainActivity from a finally block whatever the
 * map reply turns out to be. Replies arrive on OkHttp worker threads and are parsed on the UI
 * thread, where the lists menuElements and markersGovify and the MenuGovify and Mapa singletons
 * are filled.
 */
package com.taldevex.doninosdesalamanca.Activities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.taldevex.doninosdesalamanca.Clases.Mapa;
import com.taldevex.doninosdesalamanca.Clases.MarkerGovify;
import com.taldevex.doninosdesalamanca.Clases.MenuElement;
import com.taldevex.doninosdesalamanca.Clases.MenuGovify;
import com.taldevex.doninosdesalamanca.Clases.MyFirebaseMessagingService;
import com.taldevex.doninosdesalamanca.Clases.Usuario;
import com.taldevex.doninosdesalamanca.Clases.Utils.CambioEstadoRedListener;
import com.taldevex.doninosdesalamanca.Clases.Utils.Funciones;
import com.taldevex.doninosdesalamanca.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * One client serves both requests: connecting may take up to 10 seconds and each read or write
     * up to 30, after which the call ends in onFailure.
     */
    private final OkHttpClient httpClient = new OkHttpClient().newBuilder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Set to true as soon as obtenerMenu starts, before any reply, so it records that the request
     * was attempted, not that a menu arrived.
     */
    public boolean menuObtenido = false;

    /**
     * Menu items parsed from getMenu; filled only while empty, so a repeated reply does not add
     * the items twice.
     */
    private ArrayList<MenuElement> menuElements;
    /**
     * Markers parsed from getMapa and handed to Mapa; each parsed reply appends to this list.
     */
    private ArrayList<MarkerGovify> markersGovify;
    private final CambioEstadoRedListener cambioEstadoRedListener = new CambioEstadoRedListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        menuElements = new ArrayList<>();
        markersGovify = new ArrayList<>();

        conectarConFirebase();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onDestroy, so the receiver gets connectivity
        // broadcasts while the activity is alive.
        registerReceiver(cambioEstadoRedListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(cambioEstadoRedListener);
    }

    /**
     * The device token is stored in Usuario and the channel is created before obtenerMenu starts
     * the network chain. Notification channels exist only from Android O, so older versions skip
     * that step.
     */
    private void conectarConFirebase(){

        Log.d("deviceToken", MyFirebaseMessagingService.getDeviceToken(this));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT));
        }

        FirebaseCrashlytics.getInstance().setUserId(MyFirebaseMessagingService.getDeviceToken(this));

        Usuario.getInstance().setDeviceToken(MyFirebaseMessagingService.getDeviceToken(this));

        obtenerMenu();

    }

    /**
     * Sends GET getMenu with DEVICE_TOKEN and ENTIDAD as query parameters; with getIdEntidad
     * returning 3 the query carries ENTIDAD=3. When comprobarConexion reports no connection,
     * nothing is sent and the activity stays on the splash screen with no message. If
     * HttpUrl.parse cannot read the URL it gives null, and the NullPointerException from
     * newBuilder lands in the outer catch.
     */
    private void obtenerMenu(){

        menuObtenido = true;
        try{
            HttpUrl.Builder httpBuilder = HttpUrl.parse(Usuario.getInstance().getUrlWS() + "getMenu").newBuilder();
            httpBuilder.addQueryParameter("DEVICE_TOKEN", MyFirebaseMessagingService.getDeviceToken(this));
            httpBuilder.addQueryParameter("ENTIDAD", String.valueOf(Usuario.getInstance().getIdEntidad()));

            Request request = new Request.Builder()
                    .url(httpBuilder.build())
                    .build();

            if(Funciones.comprobarConexion(this)) {
                // enqueue returns at once and the callbacks run on an OkHttp worker thread, which
                // is why Toasts and list changes go through runOnUiThread.
                httpClient.newCall(request).enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    // On a failure the app stays on the splash screen, and
                                    // says that the menu could not be had.
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(SplashActivity.this, "Error al obtener el menú inferior", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }

                                @Override
                                public void onResponse(Call call, final Response response) throws IOException {
                                    // The body is read before the success check, because it can
                                    // only be consumed once. A non-successful response is a
                                    // failure.
                                    final String respuesta = response.body().string();
                                    if (response.isSuccessful()) {

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {

                                                    // A body that is not JSON or lacks a key throws into
                                                    // the catch with the "Error menu" toast, and nothing
                                                    // further loads. IDIOMA_DEFECTO is read before VALOR
                                                    // is checked, so even an error reply must carry it.
                                                    final JSONObject reader = new JSONObject(respuesta);
                                                    int valor = reader.getInt("VALOR");

                                                    MenuGovify.getInstance().setIdiomaPorDefecto(reader.getInt("IDIOMA_DEFECTO"));

                                                    // VALOR 1 means TEXTO is an array of menu items. Any
                                                    // other value means TEXTO is a message string shown
                                                    // to the user, and the chain stops there.
                                                    if (valor == 1) {

                                                        JSONArray jsonArray = reader.getJSONArray("TEXTO");

                                                        if (menuElements.isEmpty()){

                                                            for (int i=0; i<jsonArray.length(); i++) {
                                                                // datos de un único elemento del menú
                                                                JSONObject jsonObjectElemento = jsonArray.getJSONObject(i);

                                                                MenuElement menuElement = new MenuElement();
                                                                menuElement.setTexto(jsonObjectElemento.getString("NOMBRE"));
                                                                menuElement.setIcono(jsonObjectElemento.getString("URL_IMAGEN"));
                                                                menuElement.setUrl(jsonObjectElemento.getString("ENLACE"));
                                                                menuElement.setCodigoIcono(jsonObjectElemento.getString("CODIGO_ICONO"));
                                                                menuElement.setTelefono(jsonObjectElemento.getBoolean("SN_TELEFONO"));
                                                                menuElement.setMapa(jsonObjectElemento.getBoolean("SN_MAPA"));
                                                                menuElement.setEmail(jsonObjectElemento.getBoolean("SN_EMAIL"));
                                                                menuElement.setEnlaceExterno(jsonObjectElemento.getBoolean("SN_ENLACE_EXTERNO"));
                                                                menuElement.setPrincipal(jsonObjectElemento.getBoolean("SN_PRINCIPAL"));
                                                                menuElement.setIdIdioma(jsonObjectElemento.getInt("ID_IDIOMA"));

                                                                menuElements.add(menuElement);
                                                            }

                                                        }

                                                        // The menu is stored before the map request starts,
                                                        // so MenuGovify holds it by the time MainActivity
                                                        // opens.
                                                        MenuGovify.getInstance().setMenuElements(menuElements);

                                                        obtenerMapa();
                                                    } else {
                                                        String texto = reader.getString("TEXTO");
                                                        Toast.makeText(SplashActivity.this, texto, Toast.LENGTH_LONG).show();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    Toast.makeText(SplashActivity.this, "Error menu", Toast.LENGTH_LONG).show();
                                                    FirebaseCrashlytics.getInstance().recordException(e);
                                                }
                                            }
                                        });
                                    } else {
                                        // A reply such as 500 goes to onFailure as IOException
                                        // "HTTP 500" and gets the same toast as a network failure.
                                        onFailure(call, new IOException("HTTP " + response.code()));
                                    }
                                }
                            });
            }
        } catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            Toast.makeText(this, "Error al obtener el menú inferior", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds and queues the getMapa request like obtenerMenu. The Thread passed to post is never
     * started: the Handler belongs to the UI thread this is called from, so run executes there.
     * MainActivity is started right after the request is queued, or at once when offline or on an
     * exception, without waiting for the reply, so Mapa may be filled after MainActivity has
     * started.
     */
    private void obtenerMapa(){

        Handler handler = new Handler();
        handler.post(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUrl.Builder httpBuilder = HttpUrl.parse(Usuario.getInstance().getUrlWS() + "getMapa").newBuilder();
                    httpBuilder.addQueryParameter("DEVICE_TOKEN", MyFirebaseMessagingService.getDeviceToken(SplashActivity.this));
                    httpBuilder.addQueryParameter("ENTIDAD", String.valueOf(Usuario.getInstance().getIdEntidad()));

                    Request request = new Request.Builder()
                            .url(httpBuilder.build())
                            .build();

                    if(Funciones.comprobarConexion(SplashActivity.this)) {
                        httpClient.newCall(request).enqueue(new Callback() {
                            // Map failures are ignored: Mapa keeps the values it held, and
                            // MainActivity is started from the finally block regardless.
                            @Override
                            public void onFailure(Call call, IOException e) {

                            }

                            @Override
                            public void onResponse(Call call, final Response response) throws IOException {

                                final String respuesta = response.body().string();
                                // A non-successful reply is dropped without parsing.
                                if (response.isSuccessful()) {

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                final JSONObject reader = new JSONObject(respuesta);
                                                int valor = reader.getInt("VALOR");

                                                // VALOR 2 means the map has markers, and VALOR 1
                                                // means it has none, so the marker list is left
                                                // empty. Any other value leaves Mapa untouched.
                                                if (valor == 2) {
                                                    Mapa.getInstance().setMensaje(reader.getString("MENSAJE"));
                                                    Mapa.getInstance().setZoom(reader.getInt("ZOOM"));
                                                    Mapa.getInstance().setCentro(new LatLng(reader.getDouble("CENTRO_LAT"), reader.getDouble("CENTRO_LONG")));

                                                    // getString turns an array into its JSON text, such
                                                    // as "[]" for an empty array, so this test fails
                                                    // only when MARCADORES is an empty string. In that
                                                    // case Mapa's markers are not set in this branch.
                                                    if (!reader.getString("MARCADORES").equals("")) {

                                                        JSONArray jsonArray = reader.getJSONArray("MARCADORES");

                                                        for (int i=0; i<jsonArray.length(); i++){

                                                            MarkerGovify markerGovify = new MarkerGovify();

                                                            JSONObject jsonObjectMarcador = jsonArray.getJSONObject(i);

                                                            // LATITUD, LONGITUD, ID and URL_ENLACE are required.
                                                            // A missing key throws and stops the loop, leaving
                                                            // the earlier markers in markersGovify but not
                                                            // passed to Mapa.
                                                            markerGovify.setLatLng(new LatLng(jsonObjectMarcador.getDouble("LATITUD"), jsonObjectMarcador.getDouble("LONGITUD")));
                                                            markerGovify.setId(jsonObjectMarcador.getInt("ID"));
                                                            markerGovify.setUrl(jsonObjectMarcador.getString("URL_ENLACE"));

                                                            if (!jsonObjectMarcador.isNull("ETIQUETAS")){
                                                                // Tags are split on '#', so "a#b" gives ["a", "b"];
                                                                // split drops trailing empty strings, so "a#" gives
                                                                // just ["a"].
                                                                markerGovify.setEtiquetas(new ArrayList<String>(Arrays.asList(jsonObjectMarcador.getString("ETIQUETAS").split("#"))));
                                                            } else {
                                                                // A null or absent ETIQUETAS is the tag "null": the
                                                                // marker shows for every etiqueta.
                                                                markerGovify.setEtiquetas(new ArrayList<String>(Arrays.asList(jsonObjectMarcador.optString("ETIQUETAS", "null").split("#"))));
                                                            }

                                                            markersGovify.add(markerGovify);
                                                        }

                                                        Mapa.getInstance().setMarkersGovify(markersGovify);
                                                    }

                                                } else if (valor == 1){
                                                    Mapa.getInstance().setMensaje(reader.getString("MENSAJE"));
                                                    Mapa.getInstance().setZoom(reader.getInt("ZOOM"));
                                                    Mapa.getInstance().setCentro(new LatLng(reader.getDouble("CENTRO_LAT"), reader.getDouble("CENTRO_LONG")));

                                                    // Nothing is added on this path, so Mapa gets
                                                    // whatever markersGovify already holds, normally an
                                                    // empty list.
                                                    Mapa.getInstance().setMarkersGovify(markersGovify);
                                                }

                                            } catch (Exception e) {
                                                // A parsing error leaves Mapa partly updated: fields
                                                // set before the failing key keep their new values.
                                                e.printStackTrace();
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                } finally {
                    Intent mainActivity = new Intent(SplashActivity.this, MainActivity.class);
                    // NEW_TASK with CLEAR_TASK removes the splash screen from the task, so Back
                    // from MainActivity does not return to it.
                    mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mainActivity);
                }
            }
        }));
    }

}
