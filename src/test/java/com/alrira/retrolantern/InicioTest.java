/*
 * Robolectric tests for the launcher screen Inicio, its list adapter and the Cookies pages that
 * its buttons open. arrancar builds Inicio from the manifest's launch intent. abrir clicks a view
 * and starts the recorded intent through siguiente, and pagina reads the URL that the new Cookies
 * WebView last loaded. The list tests give the list their own records, serve the images from a
 * local HttpServer and idle the main looper until Volley delivers them.
 */
package com.alrira.retrolantern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    /** Starts the app from the manifest's launcher intent. */
    static Inicio arrancar() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(Inicio.class, intent).setup().get();
    }

    /** The activity that was last started from another, ready to be driven through its life cycle. */
    static <T extends Activity> ActivityController<T> siguiente(Activity desde, Class<T> pantalla) {
        // getNextStartedActivity removes and returns the oldest recorded start intent, so each
        // call consumes one. If nothing was started it returns null, and the next line throws.
        Intent siguiente = shadowOf(desde).getNextStartedActivity();
        assertEquals(pantalla.getName(), siguiente.getComponent().getClassName());
        // The controller comes back not yet created, so callers choose which life-cycle steps to
        // run.
        return Robolectric.buildActivity(pantalla, siguiente);
    }

    /** Clicks a view and starts the activity that the click opened. */
    static <T extends Activity> T abrir(Activity desde, View boton, Class<T> pantalla) {
        // performClick runs the listener synchronously, so the start intent is already recorded
        // when siguiente reads it.
        boton.performClick();
        return siguiente(desde, pantalla).setup().get();
    }

    static String pagina(Cookies cookies) {
        // Robolectric's WebView shadow records the URL of the last load call; nothing is fetched.
        return shadowOf((WebView) cookies.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    private static View fila(ListView lista, int posicion, View reciclada) {
        // Passing a row that an earlier call returned as reciclada imitates ListView's view reuse.
        // This lets tests check that the adapter resets what it set for the earlier record.
        return lista.getAdapter().getView(posicion, reciclada, lista);
    }

    /** Serves the list's images from this machine, each request on a thread of its own. */
    private static HttpServer servidor(HttpHandler respuesta) throws IOException {
        // Port 0 lets the system pick a free port, which is read back later through getAddress.
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool serves each request on its own thread, so one delayed response does not
        // hold up another; filaRecicladaMuestraSoloSuImagen relies on this.
        servidor.setExecutor(Executors.newCachedThreadPool());
        servidor.createContext("/", respuesta);
        servidor.start();
        return servidor;
    }

    private static void responder(HttpExchange intercambio, byte[] png) throws IOException {
        // The exact body length is announced, and closing the stream in try-with-resources ends
        // the exchange.
        intercambio.sendResponseHeaders(200, png.length);
        try (OutputStream cuerpo = intercambio.getResponseBody()) {
            cuerpo.write(png);
        }
    }

    /** Inicio's list, showing the given records. */
    private static ListView lista(Inicio inicio, String... registros) {
        ListView lista = inicio.findViewById(R.id.lista_apps);
        // The test records replace the app's resource array, so the rows point their images at the
        // local server.
        lista.setAdapter(new appAdapter(inicio, new ArrayList<>(Arrays.asList(registros))));
        return lista;
    }

    @Test
    public void arrancaConSusCamposYLaLista() {
        Inicio inicio = arrancar();

        // Robolectric's default locale is English, so idioma is "en". The resource array is
        // expected to give two rows, the first titled Linterna Retro.
        assertEquals("en", Inicio.idioma);
        assertNotNull(Inicio.request);
        assertTrue(Inicio.mInterstitialAd.isLoaded());
        ListView lista = inicio.findViewById(R.id.lista_apps);
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("Linterna Retro", texto(fila(lista, 0, null), R.id.txt_titulo_app));
    }

    @Test
    public void linternaAbrePrincipalConElAnuncio() {
        Inicio inicio = arrancar();

        abrir(inicio, inicio.findViewById(R.id.bt_linterna), Principal.class);

        // Opening Principal is expected to leave the interstitial no longer loaded.
        assertFalse(Inicio.mInterstitialAd.isLoaded());
    }

    @Test
    public void masAppsYNovedadesEnIngles() {
        Inicio inicio = arrancar();

        // Both buttons set Inicio.titulo before Cookies starts. Under English, novedades picks the
        // news page.
        assertEquals("http://play.google.com/store/apps/dev?id=DEVELOPER_ID",
                pagina(abrir(inicio, inicio.findViewById(R.id.bt_mas_apps), Cookies.class)));
        assertEquals("https://appdev.example/blog/",
                pagina(abrir(inicio, inicio.findViewById(R.id.bt_novedades), Cookies.class)));
    }

    /**
     * The es qualifier changes the default locale, so idioma becomes es and novedades opens the
     * Spanish blog. The offer date then shows day first, where English shows month first.
     */
    @Test
    @Config(qualifiers = "es")
    public void enEspanolNovedadesYFechaDiaMesAnio() {
        Inicio inicio = arrancar();

        assertEquals("https://appdev-es.example/blog/",
                pagina(abrir(inicio, inicio.findViewById(R.id.bt_novedades), Cookies.class)));
        View promocionada = fila((ListView) inicio.findViewById(R.id.lista_apps), 0, null);
        // The two leading spaces are part of the expected text.
        assertEquals("  31/12/2026", texto(promocionada, R.id.txt_fecha_oferta));
    }

    @Test
    public void listaMuestraLasFilasSuImagenYAbreLaApp() throws Exception {
        // The PNG is one of the app's drawables, read from a path resolved against the working
        // directory.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/sonido_on.png"));
        HttpServer servidor = servidor(intercambio -> responder(intercambio, png));
        // The port is only known once the server is bound, so the image URL is built from its
        // address.
        String imagen = "http://127.0.0.1:" + servidor.getAddress().getPort() + "/a.png";
        try {
            Inicio inicio = arrancar();
            // Records are '#'-separated. The one with SI in the sixth field is expected to show
            // its seventh field and the offer layout. The one with NO shows its fifth field and
            // hides the offer.
            ListView lista = lista(inicio,
                    "Uno#Sub#" + imagen + "#FFE082#Texto#SI#Oferta#20261231#https://appdev.example/uno/",
                    "Dos#Sub#" + imagen + "#B3E5FC#Texto dos#NO#Nada#20260101#https://appdev.example/dos/");

            View promocionada = fila(lista, 0, null);
            assertEquals("Oferta", texto(promocionada, R.id.txt_app_esferas));
            // Under the default English locale the offer date is shown month first.
            assertEquals("  12/31/2026", texto(promocionada, R.id.txt_fecha_oferta));
            assertEquals(View.VISIBLE, promocionada.findViewById(R.id.lay_oferta).getVisibility());
            ImageView portada = promocionada.findViewById(R.id.img_portada);
            // Volley delivers responses by posting to the main looper, which Robolectric runs only
            // when idled. This polls up to 100 times at 50 ms, about 5 s, until the image is set.
            for (int i = 0; i < 100 && portada.getDrawable() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(portada.getDrawable());

            // The promoted row's view is reused for the other record: its promotion is hidden again.
            View otra = fila(lista, 1, promocionada);
            assertEquals("Dos", texto(otra, R.id.txt_titulo_app));
            assertEquals("Texto dos", texto(otra, R.id.txt_app_esferas));
            assertEquals(View.GONE, otra.findViewById(R.id.txt_app_promocion).getVisibility());
            assertEquals(View.GONE, otra.findViewById(R.id.lay_oferta).getVisibility());
            // bt_app_ok is expected to open Cookies at the record's last field.
            assertEquals("https://appdev.example/dos/",
                    pagina(abrir(inicio, otra.findViewById(R.id.bt_app_ok), Cookies.class)));
        } finally {
            // stop(0) shuts down without waiting for open exchanges. It sits in finally so that a
            // failed assertion does not leave the port bound.
            servidor.stop(0);
        }
    }

    @Test
    public void filaRecicladaMuestraSoloSuImagen() throws Exception {
        // The latch lets the test wait until the slow image has actually been written, rather than
        // guessing a sleep.
        CountDownLatch lentaServida = new CountDownLatch(1);
        HttpServer servidor = servidor(intercambio -> {
            boolean lenta = intercambio.getRequestURI().getPath().equals("/lenta.png");
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // The two images differ only in width, 3 pixels on the slow path and 5 on the fast
            // one, so the final bitmap width shows which response the row kept.
            ImageIO.write(new BufferedImage(lenta ? 3 : 5, 1, BufferedImage.TYPE_INT_RGB), "png", png);
            try {
                // The slow image is held for 1000 ms, so the row is reused before that image
                // arrives.
                Thread.sleep(lenta ? 1000 : 0);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            responder(intercambio, png.toByteArray());
            if (lenta) {
                // countDown runs only after responder has written and closed the body.
                lentaServida.countDown();
            }
        });
        String base = "http://127.0.0.1:" + servidor.getAddress().getPort();
        try {
            ListView lista = lista(arrancar(),
                    "Uno#Sub#" + base + "/lenta.png#FFE082#Texto#NO#Nada#20260101#https://appdev.example/uno/",
                    "Dos#Sub#" + base + "/rapida.png#B3E5FC#Texto#NO#Nada#20260101#https://appdev.example/dos/");

            // The row is scrolled away and reused before its slow image arrives.
            View fila = fila(lista, 1, fila(lista, 0, null));
            // await returns false if the slow response has not gone out within 10 s, which fails
            // the test.
            assertTrue(lentaServida.await(10, TimeUnit.SECONDS));
            // Idling about a second more gives a late delivery of the slow image the chance to
            // overwrite the row.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            ImageView portada = fila.findViewById(R.id.img_portada);
            // A width of 5 means the row shows its current record's image. The slow image,
            // requested for the row's earlier record, was not applied.
            assertEquals(5, ((BitmapDrawable) portada.getDrawable()).getBitmap().getWidth());
        } finally {
            servidor.stop(0);
        }
    }
}
