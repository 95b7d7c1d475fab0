/*
 * Tests the start screen: it loads the menu and the map from the served service and sets up
 * notifications. It also covers the messages shown when the town is unknown, the answer can't be
 * read, the service fails or is stopped, or the network is off. In each failure case no next
 * activity may start. The last test calls the messaging service's callbacks directly and reads the
 * posted notification back from the shadowed NotificationManager.
 */
package com.taldevex.doninosdesalamanca;

import static arranque.Arranque.abrirSplash;
import static arranque.Arranque.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.firebase.messaging.RemoteMessage;
import com.taldevex.doninosdesalamanca.Activities.SplashActivity;
import com.taldevex.doninosdesalamanca.Clases.Mapa;
import com.taldevex.doninosdesalamanca.Clases.MarkerGovify;
import com.taldevex.doninosdesalamanca.Clases.MenuGovify;
import com.taldevex.doninosdesalamanca.Clases.MyFirebaseMessagingService;
import com.taldevex.doninosdesalamanca.Clases.Usuario;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

public class SplashActivityTest extends AppTest {

    @Test
    public void cargaMenuYMapaYAbreLaPantallaPrincipal() throws Exception {
        abrirApp();
        esperar(() -> !Mapa.getInstance().getMarkersGovify().isEmpty());
        // Values expected from the served town: ten menu entries, default language 1 and map zoom
        // 15.
        assertEquals(10, MenuGovify.getInstance().getMenuElements().size());
        assertEquals(1, MenuGovify.getInstance().getIdiomaPorDefecto());
        assertEquals(15, Mapa.getInstance().getZoom());
        MarkerGovify primero = Mapa.getInstance().getMarkersGovify().get(0);
        assertEquals(Arrays.asList("monumentos", "turismo"), primero.getEtiquetas());
        // The third marker's tags are expected as the one string "null", not as an empty list.
        assertEquals(Arrays.asList("null"), Mapa.getInstance().getMarkersGovify().get(2).getEtiquetas());
        NotificationManager avisos = contexto.getSystemService(NotificationManager.class);
        // Starting the app must also create the default channel that push notifications are posted
        // to.
        assertNotNull(avisos.getNotificationChannel(contexto.getString(R.string.default_notification_channel_id)));
    }

    @Test
    public void otroValorMuestraElTextoDelServicioYNoSigue() throws Exception {
        // Town 99 is not in the served data, so the service answers with a text naming it, which
        // the splash must show as is.
        Usuario.getInstance().setIdEntidad(99);
        abrirSplash();
        esperar(() -> "No existe la entidad 99".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(siguiente());
    }

    @Test
    public void unMenuIlegibleMuestraErrorMenu() throws Exception {
        // An HTML page instead of JSON makes the menu answer unreadable.
        servirSiempre("<html>mantenimiento</html>");
        abrirSplash();
        esperar(() -> "Error menu".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(siguiente());
    }

    @Test
    public void sinRespuestaOConErrorDelServicioAvisaYNoSigue() throws Exception {
        String servicio = Usuario.getInstance().getUrlWS();
        // Two failures must give the same toast: first a path the served service doesn't know,
        // which it answers with 404, then no server at all after parar.
        Usuario.getInstance().setUrlWS(servicio + "v2/");
        abrirSplash();
        esperar(() -> "Error al obtener el menú inferior".equals(ShadowToast.getTextOfLatestToast()));
        // Clears the toast, so the second wait can't be satisfied by the text of the first
        // failure.
        ShadowToast.reset();
        parar();
        Usuario.getInstance().setUrlWS(servicio);
        abrirSplash();
        esperar(() -> "Error al obtener el menú inferior".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(siguiente());
    }

    @Test
    public void sinConexionNoPideNadaYAvisaCuandoCambiaLaRed() throws Exception {
        sinRed();
        // The broadcast reports a change of network; with no connection the splash must warn and
        // leave the menu unloaded (null).
        abrirSplash().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        esperar(() -> "No estás conectado a internet".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(siguiente());
        assertNull(MenuGovify.getInstance().getMenuElements());
    }

    @Test
    public void unMensajeConDatosAvisaYAbreLaSplash() {
        MyFirebaseMessagingService servicio = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A new token must be stored where getDeviceToken reads it back.
        servicio.onNewToken("token-nuevo");
        assertEquals("token-nuevo", MyFirebaseMessagingService.getDeviceToken(servicio));

        NotificationManager avisos = contexto.getSystemService(NotificationManager.class);
        // A message with only a notification body and no data must post nothing.
        servicio.onMessageReceived(new RemoteMessage("ayuntamiento", Map.of(), "Solo un aviso"));
        assertEquals(0, shadowOf(avisos).size());

        // A data message posts a notification under its "id" value, 7, and tapping it opens the
        // splash.
        servicio.onMessageReceived(new RemoteMessage("ayuntamiento",
                Map.of("title", "Bando", "body", "Corte de agua el lunes", "id", "7"), null));
        Notification aviso = shadowOf(avisos).getNotification(7);
        assertEquals("Bando", shadowOf(aviso).getContentTitle());
        assertEquals("Corte de agua el lunes", shadowOf(aviso).getContentText());
        assertEquals(contexto.getString(R.string.default_notification_channel_id), aviso.getChannelId());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(aviso.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
