// The README's start command (mvn -B test -Parrancar): starts the web-service stand-in, points
// Usuario at it, starts the manifest's LAUNCHER activity under Robolectric, runs the main looper
// until MainActivity shows, prints its tabs and the URL its WebView loads, and saves a PNG of it.
package arranque;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.taldevex.doninosdesalamanca.Activities.MainActivity;
import com.taldevex.doninosdesalamanca.Clases.Usuario;
import com.taldevex.doninosdesalamanca.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import servicioweb.ServicioWeb;

/**
 * NATIVE graphics make draw() produce real pixels for the PNG. The qualifiers fix the screen:
 * 360x640 dp at xhdpi (2x) is 720x1280 px.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Arranque {

    /** Runs the main looper, as the device would, until the condition holds (10 s at most). */
    public static void esperar(BooleanSupplier condicion) throws InterruptedException {
        // The deadline is wall-clock time: 10_000 ms after the first call.
        long fin = System.currentTimeMillis() + 10_000;
        while (true) {
            // idle only runs what is already queued. Work posted later from network threads is
            // picked up on a later pass, hence the loop.
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > fin) {
                throw new AssertionError("La aplicación no llegó a ese estado en 10 s");
            }
            // The short pause gives background threads time to post before the next idle.
            Thread.sleep(20);
        }
    }

    /** Starts, created, resumed and shown, the activity that this intent names. */
    public static Activity lanzar(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component. setup() takes the activity through create,
        // start, resume and visible.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** Starts the app as the launcher does: the activity that the manifest marks LAUNCHER. */
    public static Activity abrirSplash() throws ClassNotFoundException {
        Context contexto = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no activity is marked LAUNCHER, and lanzar
        // then fails on getComponent.
        return lanzar(contexto.getPackageManager().getLaunchIntentForPackage(contexto.getPackageName()));
    }

    /** Starts the app and waits for the activity that the splash opens, and starts that. */
    public static Activity abrirApp() throws Exception {
        Activity splash = abrirSplash();
        // A one-element array lets the lambda hand the intent out, since it can only capture
        // effectively final variables.
        Intent[] siguiente = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is kept the moment it appears.
        esperar(() -> (siguiente[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return lanzar(siguiente[0]);
    }

    @Test
    public void arrancar() throws Exception {
        ServicioWeb servicio = new ServicioWeb(ServicioWeb.datos());
        // The URL is set before the app starts, so the splash's first requests already reach
        // ServicioWeb.
        Usuario.getInstance().setUrlWS(servicio.getUrl());
        try {
            MainActivity main = (MainActivity) abrirApp();
            TabLayout tabs = main.findViewById(R.id.mainTab);
            System.out.println("Pantalla: " + main.getClass().getSimpleName());
            for (int i = 0; i < tabs.getTabCount(); i++) {
                // Tabs use custom views. getCustomView is null for a tab built without one.
                TextView texto = tabs.getTabAt(i).getCustomView().findViewById(R.id.textoTab);
                System.out.println((tabs.getSelectedTabPosition() == i ? "* " : "  ") + texto.getText());
            }
            WebView web = main.findViewById(R.id.mainWebView);
            System.out.println("WebView: " + shadowOf(web).getLastLoadedUrl());

            View pantalla = main.getWindow().getDecorView();
            // createBitmap throws on a zero width or height, so the decor view must already be
            // laid out by setup().
            Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
            pantalla.draw(new Canvas(imagen));
            // The path is relative to the working directory. Opening it fails if target/ does not
            // exist.
            File png = new File("target/pantalla-principal.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                imagen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Captura: " + png.getAbsolutePath());
        } finally {
            // This runs in finally so the server stops even when a wait times out or an assertion
            // fails.
            servicio.parar();
        }
    }
}
