package com.taldevex.doninosdesalamanca;

import static arranque.Arranque.esperar;
import static arranque.Arranque.lanzar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.taldevex.doninosdesalamanca.Activities.LeerEntradaQrActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LeerEntradaQrActivityTest extends AppTest {

    private Activity lector(String idUsuario) throws Exception {
        // The idUsuario extra is what the reader sends with each code;
        // unErrorHttpMuestraQueNoSePuedeLeer launches without it.
        return lanzar(new Intent(contexto, LeerEntradaQrActivity.class).putExtra("idUsuario", idUsuario));
    }

    private static String texto(Activity lector, int id) {
        return ((TextView) lector.findViewById(id)).getText().toString();
    }

    /** Waits for the ticket panel and gives back its type, facility, holder and message. */
    private static List<String> panel(Activity lector) throws Exception {
        // The reply arrives on a background thread, so the visible panel is the sign that it has
        // been handled.
        esperar(() -> lector.findViewById(R.id.desplegableEntrada).getVisibility() == View.VISIBLE);
        return Arrays.asList(texto(lector, R.id.tvTipo), texto(lector, R.id.tvTituloConcierto),
                texto(lector, R.id.tvAccesoA), texto(lector, R.id.tvNotificacion));
    }

    /**
     * getDrawable returns a new object each call, so two drawables of the same resource are
     * matched through their shared constant state.
     */
    private static boolean fondo(Activity lector, int drawable) {
        return lector.findViewById(R.id.constraintLayout).getBackground().getConstantState()
                == lector.getDrawable(drawable).getConstantState();
    }

    @Test
    public void unaEntradaEntraYAlVolverAEscanearSale() throws Exception {
        Activity lector = lector("7");
        escanear(lector, "CONCIERTO-0001");
        assertEquals(Arrays.asList("ENTRADA", "Auditorio municipal", "Acceso a: Lucía Martín", "Entrada registrada"), panel(lector));
        assertTrue(fondo(lector, R.drawable.gradient_background_entrada));

        lector.findViewById(R.id.btVolverAEscanear).performClick();
        // "Volver a escanear" finishes this reader and starts a new one, which lanzar(siguiente())
        // then runs.
        assertTrue(lector.isFinishing());
        Activity otra = lanzar(siguiente());
        escanear(otra, "CONCIERTO-0001");
        assertEquals(Arrays.asList("SALIDA", "Auditorio municipal", "Acceso a: Lucía Martín", "Salida registrada"), panel(otra));
        assertTrue(fondo(otra, R.drawable.gradient_background_salida));
    }

    @Test
    public void losCodigosNumericosSonTarjetasYLosDesconocidosDanError() throws Exception {
        Activity lector = lector("7");
        // A purely numeric code is handled as a card, with its own facility and holder.
        escanear(lector, "1001");
        assertEquals(Arrays.asList("ENTRADA", "Polideportivo", "Acceso a: María García", "Entrada registrada"), panel(lector));

        Activity otro = lector("7");
        otro.findViewById(R.id.fabIntroducirCodigo).performClick();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.custom).findFocus()).setText("ENTRADA-FALSA");
        // The text reaches the reader through the dialog's focused edit field and the positive
        // button, the same path as typed input.
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An unknown code opens the panel in its error state, with the code quoted in the message.
        assertEquals("ERROR", panel(otro).get(0));
        assertEquals("El código ENTRADA-FALSA no es válido", texto(otro, R.id.tvNotificacion));
        assertTrue(fondo(otro, R.drawable.gradient_background_error));
    }

    @Test
    public void unErrorHttpMuestraQueNoSePuedeLeer() throws Exception {
        Activity lector = lanzar(new Intent(contexto, LeerEntradaQrActivity.class));
        escanear(lector, "1001");
        assertEquals("ERROR", panel(lector).get(0));
        assertEquals("No es posible leer el código en este momento", texto(lector, R.id.tvNotificacion));
    }

    @Test
    public void sinRespuestaDelServicioAvisaYReabreElEscaner() throws Exception {
        // With the server stopped, the connection itself fails; both a card code and a ticket code
        // end in the toast and a new reader.
        parar();
        for (String codigo : new String[]{"1001", "CONCIERTO-0001"}) {
            Activity lector = lector("7");
            escanear(lector, codigo);
            esperar(lector::isFinishing);
            assertEquals("No es posible leer el código en este momento", ShadowToast.getTextOfLatestToast());
            assertEquals(LeerEntradaQrActivity.class.getName(), siguiente().getComponent().getClassName());
        }
    }

    @Test
    public void unaRespuestaIlegibleAvisaYReabreElEscaner() throws Exception {
        // A body with only VALOR, without the other fields that the body in
        // otroValorSoloMuestraElTexto carries, cannot be read by the activity, so it reports a
        // JSON error and restarts.
        servirSiempre("{\"VALOR\": 1}");
        Activity lector = lector("7");
        escanear(lector, "CONCIERTO-0001");
        esperar(() -> "Error al cargar el JSON".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(lector.isFinishing());
        assertEquals(LeerEntradaQrActivity.class.getName(), siguiente().getComponent().getClassName());
    }

    @Test
    public void otroValorSoloMuestraElTexto() throws Exception {
        // VALOR 3 opens no panel; only the TEXTO is shown, as a toast.
        servirSiempre("{\"VALOR\": 3, \"TEXTO\": \"Aforo completo\", \"URL_IMAGEN\": \"\", \"NOMBRE_INSTALACION\": \"\", \"NOMBRE_USUARIO\": \"\"}");
        escanear(lector("7"), "1002");
        esperar(() -> "El texto es: Aforo completo".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void elBotonDelFlashEnciendeYApagaLaLinterna() throws Exception {
        Activity lector = lector("7");
        List<Boolean> linterna = new ArrayList<>();
        ((DecoratedBarcodeView) lector.findViewById(R.id.barcode_scanner)).setTorchListener(new DecoratedBarcodeView.TorchListener() {
            @Override
            public void onTorchOn() {
                linterna.add(true);
            }

            @Override
            public void onTorchOff() {
                linterna.add(false);
            }
        });
        lector.findViewById(R.id.fabFlash).performClick();
        lector.findViewById(R.id.fabFlash).performClick();
        assertEquals(Arrays.asList(true, false), linterna);
    }
}
