package com.taldevex.doninosdesalamanca;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.taldevex.doninosdesalamanca.Activities.MainActivity;
import com.taldevex.doninosdesalamanca.Clases.Usuario;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends AppTest {

    /**
     * The same text LoginActivity shows when there is no connection.
     */
    private static final String SIN_RED = "Imposible cargar el contenido, no tienes conexión a Internet";

    private static TabLayout tabs(Activity main) {
        return main.findViewById(R.id.mainTab);
    }

    /**
     * Each tab has a custom view holding a text label and an icon label, read by id.
     */
    private static TextView vista(TabLayout tabs, int posicion, int id) {
        return tabs.getTabAt(posicion).getCustomView().findViewById(id);
    }

    private static List<String> textos(TabLayout tabs) {
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            textos.add(vista(tabs, i, R.id.textoTab).getText().toString());
        }
        return textos;
    }

    @Test
    public void muestraLasPestanasDelIdiomaPorDefectoYLaPaginaDeInicio() throws Exception {
        MainActivity main = abrirApp();
        TabLayout tabs = tabs(main);
        // Five tabs in the default language's order, with Inicio, at position 1, selected on
        // start.
        assertEquals(Arrays.asList("Turismo", "Inicio", "Teléfono", "Correo", "Mapa"), textos(tabs));
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(Color.WHITE, vista(tabs, 1, R.id.textoTab).getCurrentTextColor());
        // Unselected icons use the tabUnselected colour, while the selected label is white.
        assertEquals(main.getColor(R.color.tabUnselected), vista(tabs, 0, R.id.iconoTab).getCurrentTextColor());
        assertEquals("\uf015", vista(tabs, 1, R.id.iconoTab).getText().toString());
        // The "empty" default makes assertNotEquals prove that a device token was stored during
        // start-up; it is then expected in the loaded URL.
        String token = contexto.getSharedPreferences("_", 0).getString("deviceToken", "empty");
        assertNotEquals("empty", token);
        // The start page is the root with app=1 and the device token as query parameters.
        assertEquals(RAIZ + "/?app=1&deviceToken=" + token, cargada(main));
        // The map layout stays hidden until the map tab is chosen.
        assertEquals(View.GONE, main.findViewById(R.id.layoutMap).getVisibility());
        TextView qr = main.findViewById(R.id.qr);
        assertEquals("\uf029", qr.getText().toString());
        // A typeface other than the default shows that an icon font was set on the QR button.
        assertNotEquals(Typeface.DEFAULT, qr.getTypeface());
    }

    @Test
    public void cadaPestanaHaceLoQueDiceSuEntrada() throws Exception {
        MainActivity main = abrirApp();
        TabLayout tabs = tabs(main);
        tabs.getTabAt(2).select();
        // The phone tab starts a dial intent with the number from the served data.
        Intent llamada = siguiente();
        assertEquals(Intent.ACTION_DIAL, llamada.getAction());
        assertEquals("tel:+34923000000", llamada.getDataString());
        tabs.getTabAt(3).select();
        // The mail intent arrives wrapped in a chooser, so the mailto intent is read from its
        // EXTRA_INTENT.
        Intent correo = siguiente().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, correo.getAction());
        assertEquals("mailto:ayuntamiento@municipio.example", correo.getDataString());
        tabs.getTabAt(0).select();
        assertEquals("https://turismo.example/salamanca", siguiente().getDataString());
        tabs.getTabAt(4).select();
        // The map tab starts no activity; it only shows the map layout.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutMap).getVisibility());
        tabs.getTabAt(1).select();
        // Selecting Inicio again reloads its page with the same app and token parameters.
        assertEquals(RAIZ + "/inicio?app=1&deviceToken=" + Usuario.getInstance().getDeviceToken(), cargada(main));

        sinRed();
        // Inicio is already selected here, so this goes through the reselect path, which also
        // checks the connection and only toasts.
        tabs.getTabAt(1).select();
        assertEquals(SIN_RED, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void losEnlacesDeLasPaginasVanDondeCorresponde() throws Exception {
        MainActivity main = abrirApp();
        WebView web = web(main);
        WebViewClient cliente = shadowOf(web).getWebViewClient();
        // A true result means the app handled the URL itself, by starting an intent or switching
        // tab; false lets the WebView load it.
        assertTrue(cliente.shouldOverrideUrlLoading(web, "tel:+34923111111"));
        assertEquals(Intent.ACTION_DIAL, siguiente().getAction());
        assertTrue(cliente.shouldOverrideUrlLoading(web, "mailto:alcaldia@municipio.example"));
        assertEquals(Intent.ACTION_CHOOSER, siguiente().getAction());
        assertTrue(cliente.shouldOverrideUrlLoading(web, "https://otra.example/noticia"));
        assertEquals("https://otra.example/noticia", siguiente().getDataString());
        // Links to the root's map or home page switch tabs instead of loading: /mapa selects tab 4
        // and / selects tab 1.
        assertTrue(cliente.shouldOverrideUrlLoading(web, RAIZ + "/mapa"));
        assertEquals(4, tabs(main).getSelectedTabPosition());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutMap).getVisibility());
        assertTrue(cliente.shouldOverrideUrlLoading(web, RAIZ + "/"));
        assertEquals(1, tabs(main).getSelectedTabPosition());
        // Any other page under the root is loaded in the WebView itself.
        assertFalse(cliente.shouldOverrideUrlLoading(web, RAIZ + "/agenda"));
        assertEquals(RAIZ + "/agenda", cargada(main));

        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, RAIZ + "/bando.pdf"));
        // A new-window request from a link opens that link's URL outside the app.
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, null);
        assertEquals(RAIZ + "/bando.pdf", siguiente().getDataString());
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        // With no link under the touch, the request is refused and nothing is started.
        assertFalse(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, false, null));
        assertNull(siguiente());
        // A download is handed to a view intent instead of being saved by the app.
        shadowOf(web).getDownloadListener().onDownloadStart(RAIZ + "/padron.pdf", "", "", "application/pdf", 10);
        assertEquals(Intent.ACTION_VIEW, siguiente().getAction());

        sinRed();
        // Without a connection the link is still consumed, but it only toasts, so the last loaded
        // URL stays /agenda.
        assertTrue(cliente.shouldOverrideUrlLoading(web, RAIZ + "/eventos"));
        assertEquals(SIN_RED, ShadowToast.getTextOfLatestToast());
        assertEquals(RAIZ + "/agenda", cargada(main));
    }

    @Test
    public void trasCambiarDeIdiomaLasPestanasSonLasDeEseIdioma() throws Exception {
        MainActivity main = abrirApp();
        // The page calls cambiarIdioma("2") through the bridge; the tabs are rebuilt in that
        // language's order and its home page is loaded.
        puente(main, RAIZ + "/inicio").cambiarIdioma("2");
        TabLayout tabs = tabs(main);
        assertEquals(Arrays.asList("Home", "Phone", "Tourism", "Map", "Email"), textos(tabs));
        assertEquals(RAIZ + "/home?app=1&deviceToken=" + Usuario.getInstance().getDeviceToken(), cargada(main));
        // Positions now follow the new order: 1 is Phone and dials, 3 is Map.
        tabs.getTabAt(1).select();
        assertEquals(Intent.ACTION_DIAL, siguiente().getAction());
        tabs.getTabAt(3).select();
        WebView web = web(main);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, RAIZ + "/"));
        // The root link now selects Home at position 0, and neither this nor the map tab starts
        // any activity.
        assertEquals(0, tabs.getSelectedTabPosition());
        assertNull(siguiente());
    }

    @Test
    public void atrasLlamaAVolverDeLaPaginaYUnaUrlRecibidaSeCarga() throws Exception {
        MainActivity main = abrirApp();
        // Back is consumed and runs the page's own volver() through a javascript: URL, instead of
        // closing the activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("javascript:volver()", cargada(main));
        // Other keys are not consumed and go on to the default handling.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        Intent conUrl = new Intent(contexto, MainActivity.class).putExtra("url", RAIZ + "/aviso?id=3");
        // A url extra in the starting intent replaces the start page.
        assertEquals(RAIZ + "/aviso?id=3", cargada(Robolectric.buildActivity(MainActivity.class, conUrl).setup().get()));
    }

    @Test
    public void elSelectorDeArchivosDevuelveLoElegidoALaPagina() throws Exception {
        MainActivity main = abrirApp();
        WebView web = web(main);
        List<Uri[]> recibidos = new ArrayList<>();
        // The callback adds whatever URIs the page would receive, including null, to a list the
        // test checks.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, recibidos::add, null);
        Intent selector = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        // The chooser wraps a pick intent for images.
        assertEquals("image/*", ((Intent) selector.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri foto = Uri.parse("content://media/external/images/1");
        shadowOf(main).receiveResult(selector, Activity.RESULT_OK, new Intent().setData(foto));
        assertArrayEquals(new Uri[]{foto}, recibidos.get(0));

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, recibidos::add, null);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // A cancelled chooser still answers the page, with null, so the page is not left waiting.
        assertNull(recibidos.get(1));

        Intent camara = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Once a camera app can be resolved, the chooser also offers a capture intent that carries
        // an EXTRA_OUTPUT URI.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(camara, ShadowResolveInfo.newResolveInfo("Cámara", "camara.example", "camara.example.Foto"));
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, recibidos::add, null);
        selector = shadowOf(main).getNextStartedActivity();
        Intent[] iniciales = (Intent[]) selector.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        Uri hecha = iniciales[0].getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(main).receiveResult(selector, Activity.RESULT_OK, null);
        // A RESULT_OK with no data means the photo was taken, so the page receives the capture's
        // output URI.
        assertEquals(hecha.getPath(), recibidos.get(2)[0].getPath());
    }
}
