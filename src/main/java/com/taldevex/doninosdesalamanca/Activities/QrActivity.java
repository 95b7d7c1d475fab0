/*
 * Opens a camera scanner that reads only QR codes and returns the first code whose text begins
 * with one of two base URLs held by Usuario. The scanner decodes continuously through the callback
 * field. Codes it does not recognise show a message and scanning goes on, until a matching code
 * sends the URL back to the caller and closes the activity. onResume and onPause start and stop
 * the camera with the activity.
 */
package com.taldevex.doninosdesalamanca.Activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.taldevex.doninosdesalamanca.Clases.Usuario;
import com.taldevex.doninosdesalamanca.R;

import java.util.Arrays;
import java.util.List;

public class QrActivity extends AppCompatActivity {

    private DecoratedBarcodeView barcodeView;
    private BeepManager beepManager;
    private RelativeLayout volverQR;

    /**
     * Receives each decoded code. Text starting with getUrlRaiz is returned as it is, and text
     * starting with getUrlWeb has that base swapped for getUrlRaiz first. The beep and vibration
     * come before the check, so unrecognised codes beep too.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // A result with no text is ignored, and decoding goes on.
            if(result.getText() == null) {
                return;
            }
            String resultado = result.getText();
            beepManager.playBeepSoundAndVibrate();

            if(resultado.startsWith(Usuario.getInstance().getUrlRaiz())){
                volverConResultado(resultado);
            } else if(resultado.startsWith(Usuario.getInstance().getUrlWeb())){
                // replace swaps every occurrence of the web base, not only the prefix: with web
                // base W and root base R, W + "a" + W becomes R + "a" + R.
                resultado = resultado.replace(Usuario.getInstance().getUrlWeb(),Usuario.getInstance().getUrlRaiz());
                volverConResultado(resultado);
            }  else{
                // Decoding goes on after this message, so another code can be scanned.
                Toast.makeText(QrActivity.this, "No se ha reconocido este código QR", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    /**
     * Passes the URL back in a Bundle under the key "URL" with RESULT_FIRST_USER as the result
     * code, then closes the scanner, so callers must check for that code and key.
     */
    private void volverConResultado(String resultado){
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("URL", resultado);
        resultIntent.putExtras(bundle);
        setResult(AppCompatActivity.RESULT_FIRST_USER, resultIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);

        permisosActivados();

        beepManager = new BeepManager(this);

        barcodeView = findViewById(R.id.barcode_scanner);
        volverQR = findViewById(R.id.volverQR);
        List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE);
        // With the decoder limited to QR_CODE, other barcode types never reach the callback.
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        barcodeView.initializeFromIntent(getIntent());
        // This keeps decoding until a result closes the activity.
        barcodeView.decodeContinuous(callback);
        // An empty status text hides the prompt the scanner view shows by default.
        barcodeView.setStatusText("");

        volverQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the superclass back handling, which finishes the activity; no result is set
                // on this path, so the caller gets the default cancelled result.
                QrActivity.super.onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    /**
     * Requests CAMERA when it is not granted, first showing a message if the user has denied it
     * before. The request does not block, so onCreate sets up the scanner without waiting for the
     * answer.
     */
    private void permisosActivados() {

        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        //Si no tiene el permiso lo solicita, explicando antes por qué si ya se denegó
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                Toast.makeText(this, "Se necesita la cámara para leer códigos QR", Toast.LENGTH_LONG).show();
            }
            // Request code 1 identifies this request in the result callback.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }

    }

}
