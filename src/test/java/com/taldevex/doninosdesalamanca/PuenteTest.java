/*
 * Checks the bridge object that the main activity gives its pages. Calls from pages of another
 * host, scheme or port must start nothing, show nothing and open no dialog. Calls from the app's
 * own pages start the reader or the login screen, or ask before quitting. The login test goes the
 * whole way round: a wrong password, then the right one, the OK result handed back to the main
 * activity, and exactly one extra reload of its web view.
 */
package com.taldevex.doninosdesalamanca;

import static arranque.Arranque.esperar;
import static arranque.Arranque.lanzar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.taldevex.doninosdesalamanca.Activities.LeerEntradaQrActivity;
import com.taldevex.doninosdesalamanca.Activities.LoginActivity;
import com.taldevex.doninosdesalamanca.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The page bridge "Android" and the login screen it opens. */
public class PuenteTest extends AppTest {

    @Test
    public void unaPaginaDeOtroSitioNoConsigueNada() throws Exception {
        MainActivity main = abrirApp();
        // These pages differ from the app's site in host, scheme or port, and none of the four
        // bridge calls below may act for any of them.
        for (String pagina : new String[]{"https://otra.example/inicio", "http://municipio.example/inicio", "https://municipio.example:8443/inicio"}) {
            MainActivity.WebAppInterface ajeno = puente(main, pagina);
            ajeno.irALogin();
            ajeno.leerTarjeta("7");
            ajeno.abrirMapa("deporte");
            ajeno.salirDeLaApp();
        }
        assertNull(siguiente());
        assertEquals(View.GONE, main.findViewById(R.id.layoutMap).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void abreElLectorYPreguntaAntesDeSalir() throws Exception {
        MainActivity main = abrirApp();
        MainActivity.WebAppInterface android = puente(main, RAIZ + "/control");
        android.leerTarjeta("7");
        Intent lector = siguiente();
        assertEquals(LeerEntradaQrActivity.class.getName(), lector.getComponent().getClassName());
        assertEquals("7", lector.getStringExtra("idUsuario"));

        // A WebView calls bridge methods on its own background thread, not the main one, so
        // salirDeLaApp is run the same way here and the dialog is awaited rather than read at
        // once.
        Thread puenteJs = new Thread(android::salirDeLaApp);
        puenteJs.start();
        puenteJs.join();
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permanecer", dialogo.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button leaves the app, since the positive one ("Permanecer") stays; the
        // activity must then finish.
        dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        esperar(main::isFinishing);
    }

    /**
     * Fills both fields and taps the enter button, as a user would.
     */
    private static void entrar(LoginActivity login, String usuario, String password) {
        ((EditText) login.findViewById(R.id.etUsuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btEntrar).performClick();
    }

    @Test
    public void elLoginVuelveConLaClaveBuenaYLaPaginaSeRecarga() throws Exception {
        MainActivity main = abrirApp();
        puente(main, RAIZ + "/perfil").irALogin();
        Intent peticion = siguiente();
        LoginActivity login = (LoginActivity) lanzar(peticion);
        // A wrong password must show the service's message and leave the login screen open for
        // another try.
        entrar(login, "vecino", "otra");
        esperar(() -> "Usuario o contraseña incorrectos".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        entrar(login, "vecino", "salamanca");
        esperar(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The reload count is read before the result comes back, so the assertion proves that
        // RESULT_OK causes exactly one reload.
        int recargas = shadowOf(web(main)).getReloadInvocations();
        shadowOf(main).receiveResult(peticion, Activity.RESULT_OK, null);
        assertEquals(recargas + 1, shadowOf(web(main)).getReloadInvocations());
    }

    @Test
    public void sinConexionElLoginNoPideNada() throws Exception {
        LoginActivity login = (LoginActivity) lanzar(new Intent(contexto, LoginActivity.class));
        // The network goes off after the activity starts, so only the tap meets the missing
        // connection; it must warn, send no request and stay open.
        sinRed();
        entrar(login, "vecino", "salamanca");
        assertEquals("Imposible cargar el contenido, no tienes conexión a Internet", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }
}
