package com.taldevex.doninosdesalamanca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.sun.net.httpserver.HttpServer;
import com.taldevex.doninosdesalamanca.Activities.MainActivity;
import com.taldevex.doninosdesalamanca.Clases.Mapa;
import com.taldevex.doninosdesalamanca.Clases.MenuGovify;
import com.taldevex.doninosdesalamanca.Clases.Usuario;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import arranque.Arranque;
import servicioweb.ServicioWeb;

/** Each test gets a fresh web-service stand-in on 127.0.0.1 with Usuario pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Tests build the URLs they expect the WebView to load from this root.
     */
    protected static final String RAIZ = "https://municipio.example";
    protected final Context contexto = RuntimeEnvironment.getApplication();
    private ServicioWeb servicio;
    /**
     * Set only by servirSiempre; otherwise it stays null and parar skips it.
     */
    private HttpServer fijo;

    @Before
    public void servir() throws Exception {
        servir(ServicioWeb.datos());
    }

    /** Serves these towns instead, and forgets any menu and map already loaded. */
    protected void servir(JSONObject datos) throws Exception {
        // Stops the server from @Before first, so that a test serving its own data never leaves
        // two servers running.
        parar();
        servicio = new ServicioWeb(datos);
        // Without this, the menu and map loaded by an earlier test or server would be reused
        // instead of being fetched from the new data.
        MenuGovify.instance = null;
        Mapa.instance = null;
        // Entity 11 is what the app sends as ENTIDAD to the service.
        Usuario.getInstance().setIdEntidad(11);
        Usuario.getInstance().setUrlWS(servicio.getUrl());
    }

    /** Points Usuario at a server that answers every request with this body. */
    protected void servirSiempre(String cuerpo) throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back two lines below.
        fijo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fijo.createContext("/", intercambio -> {
            // The declared length must be the UTF-8 byte count, not the character count: "ó" is
            // one character but two bytes.
            byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
            intercambio.sendResponseHeaders(200, bytes.length);
            intercambio.getResponseBody().write(bytes);
            intercambio.close();
        });
        fijo.start();
        // The trailing slash is needed because the app appends endpoint names such as "login"
        // directly.
        Usuario.getInstance().setUrlWS("http://127.0.0.1:" + fijo.getAddress().getPort() + "/");
    }

    @After
    public void parar() {
        // Null checks let parar run from both servir and @After, whichever servers were started.
        if (servicio != null) servicio.parar();
        if (fijo != null) fijo.stop(0);
    }

    /** Opens the app up to MainActivity; what it started on the way is not looked at again. */
    protected static MainActivity abrirApp() throws Exception {
        MainActivity main = (MainActivity) Arranque.abrirApp();
        // Drops the splash-to-main intent so that siguiente() returns only what the test itself
        // triggers.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    protected Intent siguiente() {
        // Takes the oldest started intent off the queue, or gives null when none is pending.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected void sinRed() {
        // A null active network makes the app's connectivity check fail, as with no connection.
        shadowOf((ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected static WebView web(Activity main) {
        return main.findViewById(R.id.mainWebView);
    }

    protected static String cargada(Activity main) {
        return shadowOf(web(main)).getLastLoadedUrl();
    }

    /** The WebView loads this page, as a link would, and the page reaches the Android object. */
    protected static MainActivity.WebAppInterface puente(Activity main, String pagina) {
        WebView web = web(main);
        web.loadUrl(pagina);
        // The client's onPageStarted is called by hand with the page, so MainActivity reacts to it
        // as it would on a device before the bridge is looked up.
        shadowOf(web).getWebViewClient().onPageStarted(web, pagina, null);
        return (MainActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
    }

    /** Shows the scanner a QR image of this text: the activity's own decoder reads it. */
    protected static void escanear(Activity activity, String texto) throws Exception {
        BarcodeView vista = ((DecoratedBarcodeView) activity.findViewById(R.id.barcode_scanner)).getBarcodeView();
        // Pixel i maps to x = i % 200 and y = i / 200; for example, i = 201 is module (1, 1),
        // black when set and white otherwise.
        BitMatrix qr = new QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixeles = new int[200 * 200];
        for (int i = 0; i < pixeles.length; i++) {
            pixeles[i] = qr.get(i % 200, i / 200) ? 0xFF000000 : 0xFFFFFFFF;
        }
        // The decoder comes from the view's own factory, so it decodes with the formats and hints
        // the activity configured.
        Result leido = vista.getDecoderFactory().createDecoder(new HashMap<>())
                .decode(new RGBLuminanceSource(200, 200, pixeles));
        // The view's private result handler is reached by reflection; posting a decode-succeeded
        // message to it delivers the result to the activity's callback as a camera read would.
        Field manejador = BarcodeView.class.getDeclaredField("resultHandler");
        manejador.setAccessible(true);
        // The scanner beeps: Robolectric's media player plays any sound it is given.
        ShadowMediaPlayer.setMediaInfoProvider(sonido -> new ShadowMediaPlayer.MediaInfo());
        ((Handler) manejador.get(vista)).obtainMessage(com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(leido, null)).sendToTarget();
        // Runs the posted message and whatever the activity posts in turn.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
