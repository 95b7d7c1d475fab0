/*
 * Reads the code of an entry ticket or a card, either by scanning a QR code with the camera or by
 * typing it into a dialog, and asks a web service whether the holder gets in or out. Both inputs
 * go through getJSON. It calls the card endpoint for codes that parse as an int and the ticket
 * endpoint for anything else, and it sends the reader's id taken from the launching intent's
 * "idUsuario" extra. The reply arrives on an OkHttp thread and is drawn on the UI thread into a
 * panel whose background, icon, tint and texts follow the returned VALOR. The scanner is paused
 * while a code is handled. A fresh scan starts by finishing the activity and relaunching it with
 * its own intent, which keeps the extras.
 */
package com.taldevex.doninosdesalamanca.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.taldevex.doninosdesalamanca.Clases.Usuario;
import com.taldevex.doninosdesalamanca.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class LeerEntradaQrActivity extends AppCompatActivity {

    /**
     * Camera scanner view. onResume and onPause start and stop it, and so do the manual-code
     * dialog, the decode callback and the end of getJSON.
     */
    private DecoratedBarcodeView barcodeView;
    private RelativeLayout volverQR;
    /**
     * idUsuario and codigo come from the intent or the dialog. texto, urlImagen, nombreInstalacion
     * and nombreUsuario are overwritten by each successful JSON reply, so they only ever hold the
     * last reading.
     */
    private String idUsuario,codigo,texto,urlImagen,nombreInstalacion,nombreUsuario,mensaje;
    private Intent intent;
    private BeepManager beepManager;
    /**
     * VALOR from the last reply. It picks the panel style in the switch: 1 for entry, 2 for exit,
     * -1 for error, and any other value only shows a toast.
     */
    private int valorDevuelto;
    /**
     * Mirrors the torch state so that one button can toggle it. It starts false because the torch
     * is off when the activity is created, so the first tap turns the torch on.
     */
    private boolean flashEncendido=false;


    /**
     * A single client is shared by the card request and the ticket request. Calls are queued with
     * enqueue, so the UI thread is never blocked waiting for the service.
     */
    private final OkHttpClient httpClient = new OkHttpClient().newBuilder()
            .build();


    /**
     * Registered with decodeSingle in onCreate, so it is called for the first QR code read.
     * Scanning again depends on the activity being relaunched.
     */
    private BarcodeCallback callback = new BarcodeCallback() {


        @Override
        public void barcodeResult(BarcodeResult result) {

            // A result without text is dropped and the scanner stays as it is.
            if(result.getText() == null) {
                return;
            }
            // This local variable shadows the codigo field, so a scanned code never overwrites the
            // value kept from the manual dialog.
            String codigo = result.getText();
            beepManager.playBeepSoundAndVibrate();
            // Read from the intent on every scan. The relaunches reuse the same intent, so the
            // reader id survives each restart.
            idUsuario = getIntent().getStringExtra("idUsuario");
            // Stops the camera and waits until it is closed before the request is built and sent.
            barcodeView.pauseAndWait();
            getJSON(idUsuario,codigo);

        }

        // Candidate points are ignored; nothing is drawn while a code is being located.
        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {


        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leer_entrada_qr);

        // The permission is requested whenever it is missing. If the user has already denied it
        // once, a toast first says why the camera is needed.
        permisosActivados();

        //Creacion de efecto de sonido
        beepManager = new BeepManager(this);
        // With vibration enabled, each accepted code gives both a beep and a vibration, here and
        // in the manual dialog.
        beepManager.setVibrateEnabled(true);

        barcodeView = findViewById(R.id.barcode_scanner);
        volverQR = findViewById(R.id.volverQR);

        // The decoder is limited to QR codes, so other barcode formats in view are not reported to
        // the callback.
        List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        // Applies any scan options carried as extras in the launching intent before decoding
        // starts.
        barcodeView.initializeFromIntent(getIntent());
        barcodeView.decodeSingle(callback);
        // An empty status text removes the scanner's default prompt from the preview.
        barcodeView.setStatusText("");

        volverQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the superclass back handling directly, so the button leaves the activity
                // the same way the back key does.
                LeerEntradaQrActivity.super.onBackPressed();
            }
        });

        // The same buttons are looked up again in getJSON, which hides them while the result panel
        // is shown.
        FloatingActionButton fabIntroducirCodigo = findViewById(R.id.fabIntroducirCodigo), fabFlash = findViewById(R.id.fabFlash);

        fabIntroducirCodigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog itself is built with the activity as its context; the application
                // context and the view are only passed along.
                desplegarIntroducirCodigo(getApplicationContext(), view);
            }
        });

        fabFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: flashEncendido false, so a tap sets it true and turns the torch on; the
                // next tap sets it false and turns it off.
                if(!flashEncendido){
                    flashEncendido = true;
                    barcodeView.setTorchOn();
                }
                else {
                    flashEncendido = false;
                    barcodeView.setTorchOff();
                }
            }
        });

    }

    /**
     * Shows a dialog with a text field for typing a code by hand. The scanner is paused while the
     * dialog is open, and a confirmed code is sent through the same getJSON path as a scanned one.
     */
    private void desplegarIntroducirCodigo( final Context context, View v){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Introduzca el código de la entrada");

        final EditText etIntroducirCodigo = new EditText(this);

        //Para especificar el tipo de dato que aceptara el campo
        etIntroducirCodigo.setInputType(InputType.TYPE_CLASS_TEXT);

        builder.setView(etIntroducirCodigo);
        etIntroducirCodigo.requestFocus();
        final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so the user can type straight away. The confirm button
        // toggles it closed again.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        builder.setPositiveButton("Introducir Código", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                beepManager.playBeepSoundAndVibrate();
                // The text is sent as typed, without trimming. For example, "12345 " with a
                // trailing space fails Integer.parseInt and goes to the ticket endpoint instead of
                // the card endpoint.
                codigo = etIntroducirCodigo.getText().toString();
                idUsuario = getIntent().getStringExtra("idUsuario");
                imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                getJSON(idUsuario,codigo);
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // The dismiss listener runs after the confirm button, after Cancelar and after the dialog
        // is closed by other means. This way the scanner is resumed whichever way the dialog ends.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                barcodeView.resume();
            }
        });

        // Pausing before the dialog appears keeps the camera from decoding a code behind the
        // dialog while the user types.
        barcodeView.pause();
        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the camera whenever the activity comes to the foreground, including after each
        // relaunch.
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera while the activity is not in the foreground.
        barcodeView.pause();
    }

    private void permisosActivados() {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                Toast.makeText(this, "Se necesita la cámara para leer las entradas", Toast.LENGTH_LONG).show();
            }
            // Request code 1 identifies this permission request in the result callback.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    1);
        }
    }

    //Metodo encargado de obtener el resultado de la petición y usarlo para desplegar la información

    private void getJSON(final String idUsuarioLector, final String lectura){

        // Sends the code to the service and shows the answer in the panel. The views are looked up
        // on every call and captured by the button listener and the runnables below, which run
        // later on the UI thread.
        FrameLayout desplegableEntrada = findViewById(R.id.desplegableEntrada);

        ConstraintLayout constraintLayout = findViewById(R.id.constraintLayout);
        ImageView ivTicketHeader = findViewById(R.id.ivTicketHeader),
                ivIcono = findViewById(R.id.ivIcono);

        TextView tvTipo = findViewById(R.id.tvTipo),
                tvNotificacion = findViewById(R.id.tvNotificacion),
                tvTituloConcierto = findViewById(R.id.tvTituloConcierto),
                tvAccesoA = findViewById(R.id.tvAccesoA);


        Button btScanear = findViewById(R.id.btVolverAEscanear);

        FloatingActionButton fabIntroducirCodigo = findViewById(R.id.fabIntroducirCodigo), fabFlash = findViewById(R.id.fabFlash);

        // Sets up the button on the result panel that starts a fresh scan. It is wired before the
        // request is sent, so it already works on every path that shows the panel.
        btScanear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Esto hace invisible el desplegable de la entrada
                desplegableEntrada.setVisibility(View.GONE);
                //Esto hace visibles los botones flotantes
                fabIntroducirCodigo.setVisibility(View.VISIBLE);
                fabFlash.setVisibility(View.VISIBLE);

                // Finishing and then starting the same intent relaunches this activity with its
                // extras intact. It starts again with the panel hidden and a new single decode in
                // place.
                finish();
                Intent intent = getIntent();
                //Hace que se inicie el activity sin el efecto de transición entre ellas
                overridePendingTransition(0,0);
                //Ejecuta de nuevo la actividad sin animación
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });

        // The choice of endpoint depends on whether the code parses as an int. For example,
        // "48213" goes to getTarjeta as NUM_TARJETA, while "A7-48213" goes to getEntrada as
        // ID_ENTRADA.
        if(isNumeric(lectura)){

            // The URL is the base address from Usuario.getInstance() plus the endpoint name.
            // HttpUrl adds and encodes the entity id, the reader id and the code as query
            // parameters.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(Usuario.getInstance().getUrlWS() + "getTarjeta").newBuilder();
            urlBuilder.addQueryParameter("ENTIDAD", String.valueOf(Usuario.getInstance().getIdEntidad()));
            urlBuilder.addQueryParameter("ID_USUARIO_LECTOR", idUsuarioLector);
            urlBuilder.addQueryParameter("NUM_TARJETA", lectura);


            Request request = new Request.Builder()
                    .url(urlBuilder.build())
                    .build();
            // Both callbacks run on an OkHttp worker thread, so every view change below is posted
            // with runOnUiThread.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    // A network failure, with no HTTP reply at all, shows a toast and restarts the
                    // scanner instead of opening the panel.
                    noSePuedeLeer();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read here on the worker thread, before the status check.
                    // string() consumes the body, so this value is the only copy the runnables can
                    // use.
                    final String miResponse = response.body().string();
                    // A non-2xx status shows the error panel with a fixed message and no title or
                    // access lines. The server's body text is not shown.
                    if (!response.isSuccessful()){
                        LeerEntradaQrActivity.this.runOnUiThread(new Runnable(){
                            @Override
                            public void run(){
                                //Esto hace invisibles los botones flotantes

                                fabIntroducirCodigo.setVisibility(View.GONE);
                                fabFlash.setVisibility(View.GONE);

                                constraintLayout.setBackgroundResource(R.drawable.gradient_background_error);
                                ivTicketHeader.setColorFilter(Color.parseColor("#bfab2626"));
                                ivIcono.setImageResource(R.drawable.img_error);

                                tvTituloConcierto.setVisibility(View.GONE);
                                tvAccesoA.setVisibility(View.GONE);

                                tvTipo.setText("ERROR");

                                // The top margin of 150 is in pixels and is applied only when the
                                // layout params support margins. It moves the heading down to fill
                                // the space left by the hidden lines.
                                if(tvTipo.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
                                    ((ViewGroup.MarginLayoutParams) tvTipo.getLayoutParams()).setMargins(0, 150, 0, 0);
                                    tvTipo.requestLayout();
                                }


                                tvAccesoA.setVisibility(View.GONE);
                                tvNotificacion.setText("No es posible leer el código en este momento");

                                //Esto hace visible el desplegable de la entrada
                                desplegableEntrada.setVisibility(View.VISIBLE);

                            }
                        });

                    }
                    else{
                        // Runs on the UI thread because it parses the reply and changes views.
                        LeerEntradaQrActivity.this.runOnUiThread(new Runnable(){
                            @Override
                            public void run(){

                                try{
                                    // getInt and getString throw if a key is missing or has the
                                    // wrong type, or if the body is not a JSON object. All of
                                    // these cases end in the catch below.
                                    JSONObject content = new JSONObject(miResponse);

                                    //Esto guarda los valores devueltos
                                    valorDevuelto = content.getInt("VALOR");
                                    texto = content.getString("TEXTO");
                                    urlImagen = content.getString("URL_IMAGEN");
                                    nombreInstalacion = content.getString("NOMBRE_INSTALACION");
                                    nombreUsuario = content.getString("NOMBRE_USUARIO");

                                    //Esto hace invisible el desplegable de la entrada
                                    desplegableEntrada.setVisibility(View.INVISIBLE);

                                    fabIntroducirCodigo.setVisibility(View.GONE);
                                    fabFlash.setVisibility(View.GONE);

                                    // The style follows VALOR. For example, VALOR 2 gives the exit
                                    // background, the exit icon, the heading "SALIDA", the venue
                                    // name, "Acceso a: " plus the user name, and the service text.
                                    switch(valorDevuelto){
                                        case 1:
                                            constraintLayout.setBackgroundResource(R.drawable.gradient_background_entrada);
                                            ivTicketHeader.setColorFilter(Color.parseColor("#C949AC6B"));
                                            ivIcono.setImageResource(R.drawable.img_entrada);
                                            tvTipo.setText("ENTRADA");
                                            tvTituloConcierto.setText(nombreInstalacion);
                                            tvAccesoA.setText("Acceso a: " + nombreUsuario);
                                            tvNotificacion.setText(texto);
                                            break;
                                        case 2:
                                            constraintLayout.setBackgroundResource(R.drawable.gradient_background_salida);
                                            ivTicketHeader.setColorFilter(Color.parseColor("#B5012B43"));
                                            ivIcono.setImageResource(R.drawable.img_salida);
                                            tvTituloConcierto.setText(nombreInstalacion);
                                            tvAccesoA.setText("Acceso a: " + nombreUsuario);
                                            tvTipo.setText("SALIDA");
                                            tvNotificacion.setText(texto);
                                            break;
                                        case -1:
                                            constraintLayout.setBackgroundResource(R.drawable.gradient_background_error);
                                            ivTicketHeader.setColorFilter(Color.parseColor("#bfab2626"));
                                            ivIcono.setImageResource(R.drawable.img_error);
                                            tvTituloConcierto.setText(nombreInstalacion);
                                            tvAccesoA.setText("Acceso a: " + nombreUsuario);
                                            tvTipo.setText("ERROR");
                                            tvNotificacion.setText(texto);
                                            break;
                                        // An unknown VALOR only shows the service text in a toast.
                                        // The panel below is still made visible, showing whatever
                                        // its views already hold.
                                        default:
                                            Toast.makeText(getApplicationContext(), "El texto es: "+texto, Toast.LENGTH_SHORT).show();
                                            break;
                                    }


                                    //Esto hace visible el desplegable de la entrada
                                    desplegableEntrada.setVisibility(View.VISIBLE);
                                }
                                catch (Exception ex){
                                    // An unreadable reply shows a toast and relaunches the
                                    // activity the same way the panel button does, so scanning
                                    // starts again.
                                    Toast.makeText(getApplicationContext(), "Error al cargar el JSON", Toast.LENGTH_LONG).show();
                                    //Recargamos el scanner
                                    finish();
                                    Intent intent = getIntent();
                                    //Ejecuta de nuevo la actividad sin animación
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                }
            });

        }
        else{

            // The ticket request is identical to the card request except for the getEntrada
            // endpoint and the ID_ENTRADA parameter, and its reply is handled the same way.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(Usuario.getInstance().getUrlWS() + "getEntrada").newBuilder();
            urlBuilder.addQueryParameter("ENTIDAD", String.valueOf(Usuario.getInstance().getIdEntidad()));
            urlBuilder.addQueryParameter("ID_USUARIO_LECTOR", idUsuarioLector);
            urlBuilder.addQueryParameter("ID_ENTRADA", lectura);


            Request request = new Request.Builder()
                    .url(urlBuilder.build())
                    .build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    // A network failure on the ticket request is handled the same way as on the
                    // card request.
                    noSePuedeLeer();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is consumed once here, on the worker thread, for the same reason as
                    // in the card branch.
                    final String miResponse = response.body().string();
                    if (!response.isSuccessful()){
                        LeerEntradaQrActivity.this.runOnUiThread(new Runnable(){
                            @Override
                            public void run(){
                                //Esto hace invisibles los botones flotantes

                                fabIntroducirCodigo.setVisibility(View.GONE);
                                fabFlash.setVisibility(View.GONE);

                                constraintLayout.setBackgroundResource(R.drawable.gradient_background_error);
                                ivTicketHeader.setColorFilter(Color.parseColor("#bfab2626"));
                                ivIcono.setImageResource(R.drawable.img_error);

                                tvTituloConcierto.setVisibility(View.GONE);
                                tvAccesoA.setVisibility(View.GONE);

                                tvTipo.setText("ERROR");

                                if(tvTipo.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
                                    ((ViewGroup.MarginLayoutParams) tvTipo.getLayoutParams()).setMargins(0, 150, 0, 0);
                                    tvTipo.requestLayout();
                                }


                                tvAccesoA.setVisibility(View.GONE);
                                tvNotificacion.setText("No es posible leer el código en este momento");

                                //Esto hace visible el desplegable de la entrada
                                desplegableEntrada.setVisibility(View.VISIBLE);

                            }
                        });

                    }
                    else{
                        LeerEntradaQrActivity.this.runOnUiThread(new Runnable(){
                            @Override
                            public void run(){

                                try{
                                    JSONObject content = new JSONObject(miResponse);

                                    //Esto guarda los valores devueltos
                                    valorDevuelto = content.getInt("VALOR");
                                    texto = content.getString("TEXTO");
                                    urlImagen = content.getString("URL_IMAGEN");
                                    nombreInstalacion = content.getString("NOMBRE_INSTALACION");
                                    nombreUsuario = content.getString("NOMBRE_USUARIO");

                                    //Esto hace invisible el desplegable de la entrada
                                    desplegableEntrada.setVisibility(View.INVISIBLE);

                                    fabIntroducirCodigo.setVisibility(View.GONE);
                                    fabFlash.setVisibility(View.GONE);

                                    switch(valorDevuelto){
                                        case 1:
                                            constraintLayout.setBackgroundResource(R.drawable.gradient_background_entrada);
                                            ivTicketHeader.setColorFilter(Color.parseColor("#C949AC6B"));
                                            ivIcono.setImageResource(R.drawable.img_entrada);
                                            tvTipo.setText("ENTRADA");
                                            tvTituloConcierto.setText(nombreInstalacion);
                                            tvAccesoA.setText("Acceso a: " + nombreUsuario);
                                            tvNotificacion.setText(texto);
                                            break;

                                        case 2:
                                            constraintLayout.setBackgroundResource(R.drawable.gradient_background_salida);
                                            ivTicketHeader.setColorFilter(Color.parseColor("#B5012B43"));
                                            ivIcono.setImageResource(R.drawable.img_salida);
                                            tvTituloConcierto.setText(nombreInstalacion);
                                            tvAccesoA.setText("Acceso a: " + nombreUsuario);
                                            tvTipo.setText("SALIDA");
                                            tvNotificacion.setText(texto);
                                            break;

                                        case -1:
                                            constraintLayout.setBackgroundResource(R.drawable.gradient_background_error);
                                            ivTicketHeader.setColorFilter(Color.parseColor("#bfab2626"));
                                            ivIcono.setImageResource(R.drawable.img_error);
                                            tvTituloConcierto.setText(nombreInstalacion);
                                            tvAccesoA.setText("Acceso a: " + nombreUsuario);
                                            tvTipo.setText("ERROR");
                                            tvNotificacion.setText(texto);
                                            break;

                                        default:
                                            Toast.makeText(getApplicationContext(), "El texto es: "+texto, Toast.LENGTH_SHORT).show();
                                            break;
                                    }


                                    //Esto hace visible el desplegable de la entrada
                                    desplegableEntrada.setVisibility(View.VISIBLE);
                                }
                                catch (Exception ex){
                                    Toast.makeText(getApplicationContext(), "Error al cargar el JSON", Toast.LENGTH_LONG).show();
                                    //Recargamos el scanner
                                    finish();
                                    Intent intent = getIntent();
                                    //Ejecuta de nuevo la actividad sin animación
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                }
            });
        }

        // Restarts the camera preview right after the request is queued, not after the reply
        // arrives.
        barcodeView.resume();

    }

    // Without an answer from the service the user is told, and the scanner is reloaded so that
    // scanning can go on.
    private void noSePuedeLeer(){
        // Called from onFailure on an OkHttp worker thread, so the toast and the relaunch are
        // posted to the UI thread.
        runOnUiThread(new Runnable(){
            @Override
            public void run(){
                Toast.makeText(getApplicationContext(), "No es posible leer el código en este momento", Toast.LENGTH_LONG).show();
                //Recargamos el scanner
                finish();
                Intent intent = getIntent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Reusing the launching intent keeps the "idUsuario" extra for the new instance.
                startActivity(intent);
            }
        });
    }

    //Indica si la lectura es un número entero (tarjeta) o no (entrada)
    public static boolean isNumeric(String strNum) {
        // Reports whether the text parses as a Java int. For example, "48213" and "-7" return
        // true, while "12a", " 12" and null return false.
        if (strNum == null) {
            return false;
        }
        try {
            // Values outside the int range throw as well. For example, "99999999999" returns false
            // and is sent to the ticket endpoint.
            Integer.parseInt(strNum);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }


}
