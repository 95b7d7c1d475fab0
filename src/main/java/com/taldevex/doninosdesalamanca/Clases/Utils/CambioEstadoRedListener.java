package com.taldevex.doninosdesalamanca.Clases.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Responds to whatever broadcast it is registered for by checking connectivity through
 * Funciones.comprobarConexion and showing a long Toast only when there is no connection.
 */
public class CambioEstadoRedListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Funciones.comprobarConexion(context)) {
            Toast.makeText(context, "No estás conectado a internet", Toast.LENGTH_LONG).show();
        }
    }
}
