/*
 * Shows a user and password form and, when the button is tapped with a connection, sends both to
 * the web service's login endpoint through OkHttp, off the main thread. The JSON reply's VALOR
 * decides the outcome: 1 sets RESULT_OK and closes the screen, and any other value shows the
 * reply's TEXTO as a toast. A failed call, a non-2xx status or a reply that cannot be read all end
 * in the same toast through mostrarError. Every view change from the callbacks is moved back onto
 * the UI thread.
 */
package com.taldevex.doninosdesalamanca.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.taldevex.doninosdesalamanca.Clases.MyFirebaseMessagingService;
import com.taldevex.doninosdesalamanca.Clases.Usuario;
import com.taldevex.doninosdesalamanca.Clases.Utils.Funciones;
import com.taldevex.doninosdesalamanca.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Opened by the page bridge's irALogin; returns RESULT_OK once the web service accepts the user,
 * and MainActivity then reloads its page.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * One client for the activity's lifetime, so repeated taps share its connection pool instead
     * of each building a new client.
     */
    private final OkHttpClient httpClient = new OkHttpClient();

    private EditText etUsuario, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etUsuario = findViewById(R.id.etUsuario);
        etPassword = findViewById(R.id.etPassword);
        Button btEntrar = findViewById(R.id.btEntrar);

        btEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a connection no request is built at all; the user only sees the toast
                // and can tap again.
                if (Funciones.comprobarConexion(getApplicationContext())) {
                    iniciarSesion(etUsuario.getText().toString(), etPassword.getText().toString());
                } else {
                    Toast.makeText(getApplicationContext(), "Imposible cargar el contenido, no tienes conexión a Internet", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void iniciarSesion(String usuario, String password) {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(Usuario.getInstance().getUrlWS() + "login").newBuilder();
        urlBuilder.addQueryParameter("ENTIDAD", String.valueOf(Usuario.getInstance().getIdEntidad()));
        urlBuilder.addQueryParameter("DEVICE_TOKEN", MyFirebaseMessagingService.getDeviceToken(this));
        // addQueryParameter percent-encodes each value, so a password containing "&" or spaces
        // reaches the service intact.
        urlBuilder.addQueryParameter("USUARIO", usuario);
        urlBuilder.addQueryParameter("PASSWORD", password);

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();
        // enqueue runs the call and both callbacks on an OkHttp worker thread, which is why every
        // view change below goes through runOnUiThread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                mostrarError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, on the worker thread, before the status check; string()
                // consumes it, so it can be read only once.
                final String respuesta = response.body().string();
                if (!response.isSuccessful()) {
                    mostrarError();
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject reader = new JSONObject(respuesta);
                            // getInt throws when VALOR is missing or not a number, and the catch
                            // below turns that into the generic error; a reply of {"VALOR": 0,
                            // "TEXTO": "x"} shows "x".
                            if (reader.getInt("VALOR") == 1) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), reader.getString("TEXTO"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mostrarError();
                        }
                    }
                });
            }
        });
    }

    /**
     * Called both from the worker thread and from inside a UI-thread runnable; runOnUiThread runs
     * at once in the second case and posts in the first.
     */
    private void mostrarError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "No es posible iniciar sesión en este momento", Toast.LENGTH_LONG).show();
            }
        });
    }
}
