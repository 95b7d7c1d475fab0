/*
 * Shows the app's web front end in a WebView, with a bottom tab bar built from the menu elements
 * of the current language and a native map overlay that can take the WebView's place. Links the
 * page opens are intercepted: phone and mail links go to system apps, the root URL and exact menu
 * URLs select the matching tab, and other URLs load only when a connection exists. Selecting a tab
 * acts on the element's type, so it can dial, send mail, show the map or load a page. Page scripts
 * call native code through the "Android" bridge, whose methods act only while the current page
 * shares scheme, host and port with the root URL. A tab's position is used as an index into
 * menuElementsIdiomaActual, so that list and the tab bar must always be rebuilt together.
 */
package com.taldevex.doninosdesalamanca.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.taldevex.doninosdesalamanca.Clases.Mapa;
import com.taldevex.doninosdesalamanca.Clases.MarkerGovify;
import com.taldevex.doninosdesalamanca.Clases.MenuElement;
import com.taldevex.doninosdesalamanca.Clases.MenuGovify;
import com.taldevex.doninosdesalamanca.Clases.MyFirebaseMessagingService;
import com.taldevex.doninosdesalamanca.Clases.Usuario;
import com.taldevex.doninosdesalamanca.Clases.Utils.FontManager;
import com.taldevex.doninosdesalamanca.Clases.Utils.Funciones;
import com.taldevex.doninosdesalamanca.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MainActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Request code that marks the file chooser's result in onActivityResult; every other request
     * code there is handled as a return from the QR or login screens.
     */
    public static final int INPUT_FILE_REQUEST_CODE = 2;

    // Tab principal
    private TabLayout mainTab;

    // Web principal
    private WebView mainWebView;
    /**
     * Last URL reported by onPageStarted or onPageFinished; volatile because the bridge methods
     * read it on a background thread to decide whether the calling page belongs to the app.
     */
    private volatile String urlPaginaActual;
    private boolean firstTimeSelect = true;
    /**
     * Menu elements of the active language, in the same order as the tabs, so tab position i maps
     * to element i; it is filled with the same language filter that setupTabLayout uses.
     */
    private List<MenuElement> menuElementsIdiomaActual = new ArrayList<>();
    private ArrayList<MenuElement> menuElements;

    // Selector de archivos
    private String mCameraPhotoPath;
    /**
     * Pending WebView file input callback; it must be answered once, so an older one gets null
     * before a new one is stored, and onActivityResult clears it after answering.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    // Mapa
    private ConstraintLayout layoutMap;
    /**
     * Position of the tab whose element is marked principal, as counted by setupTabLayout.
     */
    private int tabPrincipal;
    private LinearLayout layoutVolverAtras;

    private SupportMapFragment mapFragment;
    private RelativeLayout volverMapa;
    private GoogleMap map;
    /**
     * etiqueta filters which markers mostrarMapa draws; urlPdi is the page reloaded by the
     * volverMapa button, both set by the abrirMapa bridge call.
     */
    private String etiqueta,urlPdi;
    private TabLayout.OnTabSelectedListener listenerTab;

    // Boton QR
    private FloatingActionButton btnEscanearQR;
    private TextView qr;

    /**
     * Language id, compared with the integer that cambiarIdioma parses from the page.
     */
    private int idiomaActual;

    private final OkHttpClient httpClient = new OkHttpClient().newBuilder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.mainWebView = findViewById(R.id.mainWebView);
        this.mainTab = findViewById(R.id.mainTab);
        this.layoutMap = findViewById(R.id.layoutMap);
        this.btnEscanearQR = findViewById(R.id.btnEscanearQr);
        this.qr = findViewById(R.id.qr);
        qr.setTypeface(FontManager.getTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf"));
        this.volverMapa = findViewById(R.id.volverMapa);
        this.layoutVolverAtras = findViewById(R.id.layoutVolverAtras);
        this.mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady stores the map; mostrarMapa uses this.map, so the map must be ready before
        // any map tab or bridge call shows it.
        this.mapFragment.getMapAsync(this);

        this.layoutMap.setVisibility(View.GONE);
        this.mainWebView.getSettings().setUseWideViewPort(true);
        // Uses the page's viewport width and the smallest initial scale, so the WebView starts
        // zoomed out to fit the page width.
        this.mainWebView.setInitialScale(1);
        this.menuElements = new ArrayList<>();

        idiomaActual = MenuGovify.getInstance().getIdiomaPorDefecto();
        // The tab listener is not attached yet, so selecting the principal tab here only colours
        // it and loads nothing; the first page comes from loadUrl below.
        setupTabLayout(MenuGovify.getInstance().getIdiomaPorDefecto(), true);
        // Guardamos los elementos de navegacion del idioma actual
        for (MenuElement m : MenuGovify.getInstance().getMenuElements()) {
            if (m.getIdIdioma() == idiomaActual) {
                menuElementsIdiomaActual.add(m);
            }
        }

        btnEscanearQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                irAQr();
            }
        });

        // Loads the root URL with the app flag and this device's push token as query parameters,
        // so the site can identify the device.
        this.mainWebView.loadUrl(Usuario.getInstance().getUrlRaiz() + "/?app=1&deviceToken=" + MyFirebaseMessagingService.getDeviceToken(this));
        this.mainWebView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach WebAppInterface as the global object Android.
        this.mainWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
        this.mainWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the WebView's own navigation; phone and mail links are
                // checked by prefix before any other rule.
                if (url.startsWith("tel")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                if (url.startsWith("mailto")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(Intent.createChooser(intent, "Enviar correo electrónico"));
                    return true;
                }
                // The root URL with its trailing slash maps to the principal tab; if no element is
                // principal, the loop ends and the URL falls through to the connection check
                // below.
                if (url.equals(Usuario.getInstance().getUrlRaiz() + "/")) {
                    // Desactivamos el tab seleccionado
                    desactivarTab(mainTab.getTabAt(mainTab.getSelectedTabPosition()));
                    for (int i = 0; i < menuElementsIdiomaActual.size(); i++) {
                        if (menuElementsIdiomaActual.get(i).isPrincipal()) {
                            activarTab(mainTab.getTabAt(i));
                            mainTab.getTabAt(i).select();
                            return true;
                        }
                    }
                } else if (Funciones.abrirEnNuevaPestana(url)) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    // Comprobamos si existe en el menu
                    for (int i = 0; i < menuElementsIdiomaActual.size(); i++) {
                        MenuElement menuElement = menuElementsIdiomaActual.get(i);
                        if (url.equals(Usuario.getInstance().getUrlRaiz() + menuElement.getUrl())) {
                            // Desactivamos el tab seleccionado
                            desactivarTab(mainTab.getTabAt(mainTab.getSelectedTabPosition()));
                            activarTab(mainTab.getTabAt(i));
                            if (menuElement.isMapa()) {
                                mostrarMapa(false);
                                mainTab.getTabAt(i).select();
                                return true;
                            } else if (menuElement.isTelefono()) {
                                mainTab.getTabAt(i).select();
                                return true;
                            } else {
                                mainTab.getTabAt(i).select();
                                return true;
                            }
                        }
                    }
                }
                // Any other URL: the selected tab is greyed out because the page is not a menu
                // entry; offline, a toast shows and true cancels the navigation.
                if (Funciones.comprobarConexion(getApplicationContext())) {
                    desactivarTab(mainTab.getTabAt(mainTab.getSelectedTabPosition()));
                    view.loadUrl(url);
                    return false;
                } else {
                    Toast.makeText(getApplicationContext(), "Imposible cargar el contenido, no tienes conexión a Internet", Toast.LENGTH_LONG).show();
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded at the start of each load so the bridge checks the page being loaded.
                urlPaginaActual = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                urlPaginaActual = url;
                CookieSyncManager.getInstance().sync();
                // Every finished load brings the WebView back in front of the map overlay.
                layoutMap.setVisibility(View.GONE);
                mainWebView.setVisibility(View.VISIBLE);
            }
        });

        // Needed so links that ask for a new window reach onCreateWindow below.
        this.mainWebView.getSettings().setSupportMultipleWindows(true);
        this.mainWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The hit-test extra holds the url of the tapped link. Returning false means no
                // child WebView is created, and the link opens outside the app. A window opened
                // from script has no tapped link, so it gets no url and nothing is opened.
                String url = view.getHitTestResult().getExtra();
                if (url != null) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return false;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (mFilePathCallback != null) mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = filePathCallback;

                // Intent de foto
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera is offered only if an app handles the capture intent and the
                // temporary file can be created; otherwise the chooser lists just the gallery.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    // Crear archivo donde hacer foto
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    // Continuar si es correcto
                    if (photoFile != null) {
                        // Stored with the "file:" prefix so onActivityResult can pass it straight
                        // to Uri.parse.
                        mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoFile));
                    } else {
                        takePictureIntent = null;
                    }
                }

                // intent de contenido de galeria
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");

                // Elegimos
                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                // The chooser uses the gallery intent as its main entry and the camera intent as
                // an extra option; returning true tells the WebView that mFilePathCallback will be
                // answered.
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
                Log.d("cambia foto", "a");
                return true;
            }

        });

        // Downloads are handed to an outside app through ACTION_VIEW; the WebView saves no file
        // itself.
        this.mainWebView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // Dispatches on the selected element's type in this order: phone, map, email, then web
        // page. Phone and email return early, so activarTab does not recolour the tab for them.
        listenerTab = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (menuElementsIdiomaActual.get(tab.getPosition()).isTelefono()) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(menuElementsIdiomaActual.get(tab.getPosition()).getUrl()));
                    startActivity(intent);
                    return;
                } else if (menuElementsIdiomaActual.get(tab.getPosition()).isMapa()) {
                    mostrarMapa(false);
                } else if (menuElementsIdiomaActual.get(tab.getPosition()).isEmail()) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(menuElementsIdiomaActual.get(tab.getPosition()).getUrl()));
                    startActivity(Intent.createChooser(intent, "Enviar correo electrónico"));
                    return;
                } else {
                    // For web tabs the URL goes through devolverURL with false before loading,
                    // unless abrirEnNuevaPestana sends it to an outside app.
                    if (Funciones.comprobarConexion(getApplicationContext())) {
                        String nuevaUrl = menuElementsIdiomaActual.get(tab.getPosition()).getUrl();
                        if (Funciones.abrirEnNuevaPestana(nuevaUrl)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(nuevaUrl));
                            startActivity(intent);
                        } else {
                            mainWebView.loadUrl(Funciones.devolverURL(nuevaUrl, false));
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Imposible cargar el contenido, no tienes conexión a Internet", Toast.LENGTH_LONG).show();
                    }
                }
                activarTab(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Puts a tab that loses selection back to the unselected colours.
                desactivarTab(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the active tab again repeats its action, so a web tab reloads its page
                // and a phone tab opens the dialer again.
                onTabSelected(tab);
            }
        };

        this.mainTab.addOnTabSelectedListener(listenerTab);
        this.volverMapa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Returns from the map to the page that called abrirMapa.
                mainWebView.loadUrl(urlPdi);
            }
        });

        // Permisos para las notificaciones push
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
            }
        }
    }

    @Override
    protected void onResume() {
        Intent intent = getIntent();
        if (intent.hasExtra("url")) {
            String url = intent.getStringExtra("url");
            if (Funciones.comprobarConexion(getApplicationContext()) && (url.startsWith("https://") || url.startsWith("http://"))) {
                this.mainWebView.loadUrl(url);
            }
        }
        super.onResume();
    }


    private void initMapa() {
        // The camera moves only when a centre is known and the zoom is positive; otherwise the map
        // keeps its default view.
        if (Mapa.getInstance().getCentro() != null && Mapa.getInstance().getZoom() > 0) {
            this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(Mapa.getInstance().getCentro(), Mapa
                    .getInstance().getZoom()));
        }
    }

    /**
     * Only the hue of the colour is used. For "#012b43" (r 1, g 43, b 67) the hue works out to
     * about 202 degrees, so the pin is the default marker tinted at that hue, not the exact
     * colour. Color.parseColor throws IllegalArgumentException for text it cannot parse.
     */
    public BitmapDescriptor getMarkerIcon(String color) {
        float[] hsv = new float[3];
        Color.colorToHSV(Color.parseColor(color), hsv);
        return BitmapDescriptorFactory.defaultMarker(hsv[0]);
    }

    private boolean esUrlDeLaApp(String url) {
        if (url == null || Usuario.getInstance().getUrlRaiz() == null) {
            return false;
        }
        Uri raiz = Uri.parse(Usuario.getInstance().getUrlRaiz());
        Uri destino = Uri.parse(url);
        return raiz.getHost() != null && raiz.getHost().equalsIgnoreCase(destino.getHost())
                && raiz.getScheme() != null && raiz.getScheme().equalsIgnoreCase(destino.getScheme())
                && raiz.getPort() == destino.getPort();
    }

    private void irAQr() {
        Intent intent = new Intent(this, QrActivity.class);
        // Request code 0 goes to the non-file branch of onActivityResult.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("mCameraPhotoPath", String.valueOf(mCameraPhotoPath));
        // Cancelling gives null results, which tells the WebView that no file was chosen; the
        // callback is answered and then cleared so it is not answered twice.
        if (requestCode == INPUT_FILE_REQUEST_CODE && mFilePathCallback != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    // Sin datos devueltos se usa la foto hecha con la camara
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else {
            // Returns from the QR screen (code 0) and the login screen (code 7) arrive here; when
            // online the current page is reloaded first.
            if (Funciones.comprobarConexion(getApplicationContext())) {
                mainWebView.reload();
                // The QR screen returns RESULT_FIRST_USER with the target in the "URL" extra.
                if (resultCode == Activity.RESULT_FIRST_USER) {
                    // Desactivamos el tab seleccionado
                    desactivarTab(mainTab.getTabAt(mainTab.getSelectedTabPosition()));
                    String url = data.getExtras().getString("URL");
                    mainWebView.loadUrl(url);
                }
            } else {
                Toast.makeText(getApplicationContext(), "Imposible cargar el contenido, no tienes conexión a Internet", Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void onMapReady(GoogleMap map) {
        // This runs again each time mostrarMapa calls getMapAsync, which sets the marker listener
        // again and recentres the camera through initMapa.
        this.map = map;
        this.map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Marker tags hold the MarkerGovify id set in mostrarMapa; returning true skips
                // the map's default marker handling, and false keeps it when no id matches.
                for (MarkerGovify m : Mapa.getInstance().getMarkersGovify()) {
                    if (marker.getTag().equals(m.getId())) {
                        clickEnMarker(m);
                        return true;
                    }
                }
                return false;
            }
        });
        initMapa();
    }

    private void mostrarMapa(boolean volverDePdi) {
        // With volverDePdi true, only the visibility changes, so the markers from the last rebuild
        // stay.
        this.mainWebView.setVisibility(View.GONE);
        this.layoutMap.setVisibility(View.VISIBLE);
        if (volverDePdi) {
            return; // si vienes de PDI no se mira que hay que cargar
        }
        // Markers are rebuilt from the Mapa singleton: a marker is drawn when one of its labels
        // equals etiqueta or the text "null". Each matching label adds its own pin, and a "null"
        // label also hides the back layout.
        this.map.clear();
        for (MarkerGovify m : Mapa.getInstance().getMarkersGovify()) {
            for (String e : m.getEtiquetas()) {
                if (e.equals(this.etiqueta) || e.equals("null")) {
                    if (e.equals("null")) {
                        this.layoutVolverAtras.setVisibility(View.GONE);
                    }
                    this.map.addMarker(new MarkerOptions().position(m.getLatLng()).icon(getMarkerIcon("#012b43"))).setTag(m.getId());
                }
            }
        }

        // Requesting the map again triggers onMapReady, which recentres the camera after the
        // rebuild.
        this.mapFragment.getMapAsync(this);
    }

    private void clickEnMarker(MarkerGovify m) {
        if (Funciones.comprobarConexion(getApplicationContext())) {
            // The marker's URL goes through devolverURL with true before loading; offline, only a
            // toast is shown.
            this.mainWebView.loadUrl(Funciones.devolverURL(m.getUrl(), true));
        } else {
            Toast.makeText(getApplicationContext(), "Imposible cargar el contenido, no tienes conexión a Internet", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * contador counts only elements of the requested language, so tab positions match
     * menuElementsIdiomaActual. From cambiarIdioma the listener is attached, so selecting the
     * principal tab here also runs onTabSelected and loads its page.
     */
    private void setupTabLayout(int idioma, boolean primeraVez) {
        int contador = 0;
        if (!primeraVez) {
            // On the first call the bar is empty, so tabs are removed only when rebuilding for a
            // new language.
            this.mainTab.removeAllTabs();
        }
        for (int i = 0; i < MenuGovify.getInstance().getMenuElements().size(); i++) {
            MenuElement e = MenuGovify.getInstance().getMenuElements().get(i);
            if (e.getIdIdioma() == idioma) {
                mainTab.addTab(mainTab.newTab().setCustomView(getTabView(e)));
                if (e.isPrincipal()) {
                    this.tabPrincipal = contador;
                    activarTab(mainTab.getTabAt(contador));
                    mainTab.getTabAt(contador).select();
                }
                contador++;
            }
        }
    }

    private View getTabView(MenuElement e) {
        View v = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView icon = v.findViewById(R.id.iconoTab);
        TextView text = v.findViewById(R.id.textoTab);

        // The code is wrapped as "&#x...;" and stripped again, leaving bare hex: "f015" becomes
        // 61461 and the character U+F015 from the icon font. Text that is not hex makes
        // Long.parseLong throw NumberFormatException.
        String icono = "&#x" + e.getCodigoIcono() + ";";
        icono = icono.replace("&#x", "").replace(";", "");
        long emojiCode = Long.parseLong(icono, 16);

        icon.setTypeface(FontManager.getTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf"));
        icon.setText(String.format("%s", (char)emojiCode));
        text.setText(e.getTexto());

        return v;
    }

    private void activarTab(TabLayout.Tab tab) {
        // Every tab created by setupTabLayout has a custom view holding iconoTab and textoTab,
        // which this lookup relies on.
        TextView icon = tab.getCustomView().findViewById(R.id.iconoTab);
        icon.setTextColor(ContextCompat.getColor(this, R.color.blanco));
        TextView text = tab.getCustomView().findViewById(R.id.textoTab);
        text.setTextColor(ContextCompat.getColor(this, R.color.blanco));
    }

    private void desactivarTab(TabLayout.Tab tab) {
        TextView icon = tab.getCustomView().findViewById(R.id.iconoTab);
        icon.setTextColor(ContextCompat.getColor(this, R.color.tabUnselected));
        TextView text = tab.getCustomView().findViewById(R.id.textoTab);
        text.setTextColor(ContextCompat.getColor(this, R.color.tabUnselected));
    }

    private File createImageFile() throws IOException {
        // createTempFile inserts random digits after the "JPEG_govify" prefix, so each photo gets
        // a new .jpg name in the public Pictures directory; it throws IOException if the file
        // cannot be created.
        String imageFileName = "JPEG_" + "govify";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefijo */
                ".jpg",/* sufijo */
                storageDir      /* directorio */
        );
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (Funciones.comprobarConexion(getApplicationContext())) {
            // With the map visible, back goes through the volverMapa button to urlPdi; otherwise
            // the page's own volver() function handles it.
            if (this.layoutMap.getVisibility() == View.VISIBLE) {
                this.volverMapa.performClick();
                return;
            }
            mainWebView.loadUrl("javascript:volver()");
        } else {
            Toast.makeText(getApplicationContext(), "Imposible cargar el contenido, no tienes conexión a Internet", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and passed to the page's volver(). Other keys, such as volume, go on
        // to the system.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Runs volver() in the page through a javascript: URL.
            mainWebView.loadUrl("javascript:volver()");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each bridge method first checks that urlPaginaActual belongs to the app, and passes view
     * work to the UI thread through runOnUiThread.
     */
    public class WebAppInterface {
        Context context;

        WebAppInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void abrirMapa(String pEtiqueta) {
            if (!esUrlDeLaApp(urlPaginaActual)) {
                return;
            }
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread because mainWebView.getUrl and the view changes must
                    // be called there.
                    MainActivity.this.etiqueta = pEtiqueta;
                    MainActivity.this.urlPdi = mainWebView.getUrl();
                    mostrarMapa(false);
                }
            });
        }

        @JavascriptInterface
        public void cambiarIdioma(String idioma) {
            if (!esUrlDeLaApp(urlPaginaActual)) {
                return;
            }
            // idioma must be integer text, or Integer.parseInt throws on the bridge thread; an
            // unchanged language does nothing.
            if (idiomaActual != Integer.parseInt(idioma)) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        idiomaActual = Integer.parseInt(idioma);
                        // The list is rebuilt before setupTabLayout because selecting the
                        // principal tab fires the listener, which indexes this list by tab
                        // position.
                        menuElementsIdiomaActual.clear();
                        // Guardamos los elementos de navegacion del idioma actual
                        for (MenuElement m : MenuGovify.getInstance().getMenuElements()) {
                            if (m.getIdIdioma() == idiomaActual) {
                                menuElementsIdiomaActual.add(m);
                            }
                        }
                        MainActivity.this.setupTabLayout(Integer.parseInt(idioma), false);
                    }
                });
            }
        }

        @JavascriptInterface
        public void irALogin() {
            if (!esUrlDeLaApp(urlPaginaActual)) {
                return;
            }
            if (Funciones.comprobarConexion(getApplicationContext())) {
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                // Request code 7 goes to the non-file branch of onActivityResult, which reloads
                // the page when online.
                startActivityForResult(intent, 7);
            } else {
                Toast.makeText(getApplicationContext(), "Imposible cargar el contenido, no tienes conexión a Internet", Toast.LENGTH_LONG).show();
            }
        }

        @JavascriptInterface
        public void volverDePdi() {
            if (!esUrlDeLaApp(urlPaginaActual)) {
                return;
            }
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the map again with the markers of the last etiqueta, without
                    // rebuilding them.
                    mostrarMapa(true);
                }
            });
        }

        @JavascriptInterface
        public void leerTarjeta(String idUsuario) {
            if (!esUrlDeLaApp(urlPaginaActual)) {
                return;
            }
            Intent intent = new Intent(getApplicationContext(), LeerEntradaQrActivity.class);
            // The user id from the page is passed on unchanged as the "idUsuario" extra.
            intent.putExtra("idUsuario", idUsuario);
            startActivity(intent);
        }

        @JavascriptInterface
        public void salirDeLaApp() {
            if (!esUrlDeLaApp(urlPaginaActual)) {
                return;
            }
            //Crear el builder
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogStyle);
            //Título
            builder.setTitle("¿Quieres salir de la aplicación?");
            //Botones
            builder.setPositiveButton("Permanecer", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // The positive button keeps the user in the app; the negative one finishes the
            // activity and removes its task from recents.
            builder.setNegativeButton("Salir", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishAndRemoveTask();
                }
            });
            // Crear y mostrar el AlertDialog. Bridge methods run on a background thread, so the
            // dialog is shown on the UI thread.
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    builder.show();
                }
            });
        }
    }

}
