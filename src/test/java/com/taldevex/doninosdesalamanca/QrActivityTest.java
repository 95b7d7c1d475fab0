/*
 * Covers the two scanner screens: a QR result handed back to the main activity, codes from other
 * sites, and the camera permission prompt. Scans go in through escanear. The result is read from
 * the Robolectric shadow of the finished scanner and then passed to the main activity by hand.
 */
package com.taldevex.doninosdesalamanca;

import static arranque.Arranque.lanzar;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.taldevex.doninosdesalamanca.Activities.LeerEntradaQrActivity;
import com.taldevex.doninosdesalamanca.Activities.MainActivity;
import com.taldevex.doninosdesalamanca.Activities.QrActivity;
import com.taldevex.doninosdesalamanca.Clases.Usuario;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class QrActivityTest extends AppTest {

    @Test
    public void unQrDeLaWebVuelveComoRaizYLaPantallaPrincipalLoCarga() throws Exception {
        MainActivity main = abrirApp();
        main.findViewById(R.id.btnEscanearQr).performClick();
        Intent peticion = siguiente();
        Activity qr = lanzar(peticion);
        // A code under the user's web address comes back as RAIZ followed by the same path and
        // query.
        escanear(qr, Usuario.getInstance().getUrlWeb() + "/agenda?id=4");
        assertTrue(qr.isFinishing());
        ShadowActivity resultado = shadowOf(qr);
        assertEquals(RAIZ + "/agenda?id=4", resultado.getResultIntent().getStringExtra("URL"));
        // Robolectric does not deliver activity results by itself, so the scanner's result code
        // and intent are handed over here, and the main activity must load that address.
        shadowOf(main).receiveResult(peticion, resultado.getResultCode(), resultado.getResultIntent());
        assertEquals(RAIZ + "/agenda?id=4", cargada(main));
    }

    @Test
    public void unQrAjenoNoSeReconoceYElSiguienteDeLaRaizVuelveTalCual() throws Exception {
        Activity qr = lanzar(new Intent(contexto, QrActivity.class));
        escanear(qr, "https://otra.example/bandos");
        assertEquals("No se ha reconocido este código QR", ShadowToast.getTextOfLatestToast());
        // An unrecognised code leaves the scanner open, so the next scan on the same activity
        // still counts.
        assertFalse(qr.isFinishing());
        // A code that already starts with RAIZ is returned unchanged.
        escanear(qr, RAIZ + "/bandos?id=2");
        assertEquals(RAIZ + "/bandos?id=2", shadowOf(qr).getResultIntent().getStringExtra("URL"));

        Activity otro = lanzar(new Intent(contexto, QrActivity.class));
        // A second scanner checks that its back button finishes it without any scan.
        otro.findViewById(R.id.volverQR).performClick();
        assertTrue(otro.isFinishing());
    }

    @Test
    public void siLaCamaraYaSeNegoLosEscaneresDicenPorQueYLaPidenOtraVez() throws Exception {
        // Marks the camera as refused before, so each scanner must first say why it needs the
        // camera and then request it again.
        shadowOf(contexto.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        Activity qr = lanzar(new Intent(contexto, QrActivity.class));
        assertEquals("Se necesita la cámara para leer códigos QR", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(qr).getLastRequestedPermission().requestedPermissions);
        Activity lector = lanzar(new Intent(contexto, LeerEntradaQrActivity.class));
        assertEquals("Se necesita la cámara para leer las entradas", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(lector).getLastRequestedPermission().requestedPermissions);
    }
}
