/*
 * Drives the map screen through the page bridge, then checks the GoogleMap that getMapAsync hands
 * out: which markers it holds, where the camera stands and where a marker tap leads. Each test
 * waits until Mapa has loaded its data from the served service before it calls abrirMapa. It then
 * idles the main looper so the queued map callbacks run before anything is asserted. Two tests
 * first edit a fresh copy of the served towns, one removing a marker's tags and one emptying the
 * marker list, to check how the map handles each case.
 */
package com.taldevex.doninosdesalamanca;

import static arranque.Arranque.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.taldevex.doninosdesalamanca.Activities.MainActivity;
import com.taldevex.doninosdesalamanca.Clases.Mapa;
import com.taldevex.doninosdesalamanca.Clases.Usuario;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import servicioweb.ServicioWeb;

public class MapaTest extends AppTest {

    /**
     * getMapAsync only posts its callback to the main looper, so the looper is idled before the
     * one-element array that the lambda fills is read; without the idle this would return null.
     */
    private static GoogleMap mapa(MainActivity main) {
        GoogleMap[] mapa = new GoogleMap[1];
        ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> mapa[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return mapa[0];
    }

    /**
     * Lists the markers' tags in the map's order, so the assertions can compare plain lists such
     * as [2, 3] with the ids whose pages a tap opens.
     */
    private static List<Object> ids(GoogleMap mapa) {
        List<Object> ids = new ArrayList<>();
        for (Marker marcador : mapa.getMarkers()) {
            ids.add(marcador.getTag());
        }
        return ids;
    }

    @Test
    public void muestraLosMarcadoresDeLaEtiquetaYAbreSusPaginas() throws Exception {
        MainActivity main = abrirApp();
        // abrirMapa needs Mapa's markers, which arrive from the service only some time after
        // start.
        esperar(() -> !Mapa.getInstance().getMarkersGovify().isEmpty());
        MainActivity.WebAppInterface android = puente(main, RAIZ + "/deportes");
        android.abrirMapa("deporte");
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap mapa = mapa(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutMap).getVisibility());
        assertEquals(Arrays.asList(2, 3), ids(mapa));
        CameraPosition camara = mapa.getCameraPosition();
        // The camera must sit on the expected point at zoom 15, the zoom SplashActivityTest reads
        // from Mapa.
        assertEquals(40.9650, camara.target.latitude, 1e-9);
        assertEquals(-5.6640, camara.target.longitude, 1e-9);
        assertEquals(15f, camara.zoom, 0f);

        // click passes the marker to the listener the app registered and returns that listener's
        // answer, so true means the app handled the tap by opening the page of marker 2 with the
        // device token added.
        assertTrue(mapa.click(mapa.getMarkers().get(0)));
        assertEquals(RAIZ + "/pdi?id=2&app=1&deviceToken=" + Usuario.getInstance().getDeviceToken(), cargada(main));
        // Coming back from a point's page must show the same filtered map again, with the same two
        // markers.
        android.volverDePdi();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutMap).getVisibility());
        assertEquals(Arrays.asList(2, 3), ids(mapa));
        // volverMapa leaves the map and loads again the page that opened it.
        main.findViewById(R.id.volverMapa).performClick();
        assertEquals(RAIZ + "/deportes", cargada(main));
    }

    @Test
    public void unMarcadorSinEtiquetasSeMuestraConTodas() throws Exception {
        JSONObject datos = ServicioWeb.datos();
        // Removes the ETIQUETAS key from the third marker of town 11; the test expects such a
        // marker under every filter, so it shows beside monument 1.
        datos.getJSONObject("entidades").getJSONObject("11").getJSONObject("mapa").getJSONArray("MARCADORES").getJSONObject(2).remove("ETIQUETAS");
        servir(datos);
        MainActivity main = abrirApp();
        // Waits on the centre rather than on the markers, the same readiness check the empty-map
        // test needs.
        esperar(() -> Mapa.getInstance().getCentro() != null);
        puente(main, RAIZ + "/inicio").abrirMapa("monumentos");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1, 3), ids(mapa(main)));
    }

    @Test
    public void unMapaSinMarcadoresSeAbreVacio() throws Exception {
        JSONObject datos = ServicioWeb.datos();
        // An empty MARCADORES array must still open the map, just with no markers on it.
        datos.getJSONObject("entidades").getJSONObject("11").getJSONObject("mapa").put("MARCADORES", new JSONArray());
        servir(datos);
        MainActivity main = abrirApp();
        esperar(() -> Mapa.getInstance().getCentro() != null);
        puente(main, RAIZ + "/inicio").abrirMapa("deporte");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutMap).getVisibility());
        assertTrue(mapa(main).getMarkers().isEmpty());
    }
}
