/*
 * Robolectric tests for the flashlight screen Principal on a device that grants camera permission
 * and reports a flash. They cover switching the light, the light modes, muting, the first-run
 * notice and the life cycle. Principal is reached as a user reaches it, by clicking Inicio's
 * flashlight button and starting the recorded intent. Its private static camera field is read by
 * reflection to inspect the torch. dispositivo counts every sound prepared, so tests zero sonidos
 * before comparing counts, and effects running in Principal's luz task are awaited with a timeout.
 */
package com.alrira.retrolantern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Principal on a device with camera permission and a flash. */
@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {

    /** Sounds the app has created. */
    static final AtomicInteger sonidos = new AtomicInteger();

    /** Plays the device's part: media info for the raw sounds, counting each sound created. */
    static void dispositivo(boolean permisoYFlash) {
        // ShadowMediaPlayer asks the provider for media info each time a data source is set, so
        // the counter rises once per sound prepared. MediaInfo(100, 0) gives a 100 ms duration
        // with no preparation delay.
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            sonidos.incrementAndGet();
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        // When permisoYFlash is false only the sound counter is installed; PrincipalPantallaTest
        // uses this for a device without a flash.
        if (permisoYFlash) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        }
    }

    /** Principal as Inicio's flashlight button opens it, not yet created. */
    static ActivityController<Principal> lanzar() {
        Inicio inicio = InicioTest.arrancar();
        // The click records Principal's start intent, which siguiente turns into a controller.
        inicio.findViewById(R.id.bt_linterna).performClick();
        return InicioTest.siguiente(inicio, Principal.class);
    }

    static Principal abrir() {
        return lanzar().setup().get();
    }

    /** Opens Principal with the light off: a light left on by an earlier test is relit on resume. */
    private ActivityController<Principal> abrirApagada() throws Exception {
        dispositivo(true);
        // setup runs Principal up to resumed. If the camera is already previewing, a light left on
        // is switched off with one toggle.
        ActivityController<Principal> controlador = lanzar().setup();
        if (shadowOf(camara()).isPreviewing()) {
            pulsar(controlador.get(), R.id.image_track);
        }
        // sonidos is zeroed after that toggle, so its sound is never counted.
        sonidos.set(0);
        return controlador;
    }

    private static Camera camara() throws Exception {
        // camera is a static field, so campo.get takes null. It holds null whenever no camera is
        // open, as cicloDeVida checks after stop.
        Field campo = Principal.class.getDeclaredField("camera");
        campo.setAccessible(true);
        return (Camera) campo.get(null);
    }

    static void pulsar(Principal principal, int boton) {
        principal.findViewById(boton).performClick();
    }

    static int imagen(Principal principal, int boton) {
        // getCreatedFromResId gives the drawable resource that the button's image came from, which
        // tells the on image from the off image.
        return shadowOf(((ImageButton) principal.findViewById(boton)).getDrawable()).getCreatedFromResId();
    }

    /** Waits for the effect that Luz is running and returns how long it took from the click. */
    private static long esperarEfecto(Principal principal, long inicio) throws Exception {
        // get blocks until the task has finished and throws TimeoutException after 20 s.
        AsyncTask<?, ?, ?> luz = principal.luz;
        luz.get(20, TimeUnit.SECONDS);
        return System.currentTimeMillis() - inicio;
    }

    @Test
    public void encenderYApagarConFlash() throws Exception {
        Principal principal = abrirApagada().get();

        pulsar(principal, R.id.image_track);
        Camera camara = camara();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camara.getParameters().getFlashMode());
        assertTrue(shadowOf(camara).isPreviewing());
        assertEquals(R.drawable.switch_track_on_new, imagen(principal, R.id.image_track));
        assertEquals(R.drawable.boton_normal_encendido, imagen(principal, R.id.normal));
        // One sound for switching on; a second one follows for switching off.
        assertEquals(1, sonidos.get());

        pulsar(principal, R.id.image_track);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camara.getParameters().getFlashMode());
        assertFalse(shadowOf(camara).isPreviewing());
        assertEquals(R.drawable.switch_track_off_new, imagen(principal, R.id.image_track));
        assertEquals(R.drawable.boton_normal_apagado, imagen(principal, R.id.normal));
        assertEquals(2, sonidos.get());

        // Below API 23 the Camera torch is switched off too.
        int api = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, so it is set to 22 only for this toggle pair and restored in
        // finally.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            pulsar(principal, R.id.image_track);
            pulsar(principal, R.id.image_track);
            assertEquals(Camera.Parameters.FLASH_MODE_OFF, camara.getParameters().getFlashMode());
            assertFalse(shadowOf(camara).isPreviewing());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", api);
        }
    }

    @Test
    public void modosSoloConLaLuzEncendida() throws Exception {
        // With the light off, the mode buttons change no image and create no sound.
        Principal principal = abrirApagada().get();
        pulsar(principal, R.id.disco);
        pulsar(principal, R.id.sos);
        pulsar(principal, R.id.normal);
        assertEquals(R.drawable.boton_disco_apagado, imagen(principal, R.id.disco));
        assertEquals(R.drawable.boton_sos_apagado, imagen(principal, R.id.sos));
        assertEquals(R.drawable.boton_normal_apagado, imagen(principal, R.id.normal));
        assertEquals(0, sonidos.get());

        pulsar(principal, R.id.image_track);
        // Disco: its own sound, then 20 blinks of 200 ms off and 200 ms on, each with its sound.
        sonidos.set(0);
        long inicio = System.currentTimeMillis();
        pulsar(principal, R.id.disco);
        assertEquals(R.drawable.boton_disco_encendido, imagen(principal, R.id.disco));
        assertEquals(R.drawable.boton_normal_apagado, imagen(principal, R.id.normal));
        // 20 cycles of 200 ms off and 200 ms on take at least 20 × 400 = 8000 ms and make 1 + 2 ×
        // 20 = 41 sounds.
        assertTrue(esperarEfecto(principal, inicio) >= 8000);
        assertEquals(1 + 2 * 20, sonidos.get());

        // SOS: 3 blinks of 1000 ms.
        sonidos.set(0);
        inicio = System.currentTimeMillis();
        pulsar(principal, R.id.sos);
        assertEquals(R.drawable.boton_sos_encendido, imagen(principal, R.id.sos));
        assertEquals(R.drawable.boton_disco_apagado, imagen(principal, R.id.disco));
        // 3 cycles of 1000 ms off and 1000 ms on take at least 6000 ms and make 1 + 2 × 3 = 7
        // sounds.
        assertTrue(esperarEfecto(principal, inicio) >= 6000);
        assertEquals(1 + 2 * 3, sonidos.get());

        // Normal, chosen while disco runs: steady light, which the stopped disco leaves on.
        pulsar(principal, R.id.disco);
        pulsar(principal, R.id.normal);
        assertEquals(R.drawable.boton_normal_encendido, imagen(principal, R.id.normal));
        assertEquals(R.drawable.boton_disco_apagado, imagen(principal, R.id.disco));
        // The one-second wait gives the stopped disco time to end before the torch is checked.
        Thread.sleep(1000);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camara().getParameters().getFlashMode());
        assertTrue(shadowOf(camara()).isPreviewing());

        // Switching off at the end leaves no light on for the next test.
        pulsar(principal, R.id.image_track);
    }

    @Test
    public void silenciarNoCreaSonidos() throws Exception {
        Principal principal = abrirApagada().get();

        // While muted, no sound is created at all, so two toggles add nothing. After unmuting,
        // each toggle creates one again.
        pulsar(principal, R.id.volumen);
        assertEquals(R.drawable.sonido_off, imagen(principal, R.id.volumen));
        pulsar(principal, R.id.image_track);
        pulsar(principal, R.id.image_track);
        assertEquals(0, sonidos.get());

        pulsar(principal, R.id.volumen);
        assertEquals(R.drawable.sonido_on, imagen(principal, R.id.volumen));
        pulsar(principal, R.id.image_track);
        pulsar(principal, R.id.image_track);
        assertEquals(2, sonidos.get());
    }

    private static void pulsarEnElAviso(int boton) {
        // The androidx Builder shows a framework android.app.AlertDialog, so Robolectric's shadow
        // can return it here.
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(aviso.isShowing());
        aviso.getButton(boton).performClick();
        // Idling runs whatever the button posted to the main thread before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void avisoDeCookies() throws Exception {
        dispositivo(true);
        Principal principal = abrir();
        // Neutral opens the policy page in Cookies, negative finishes Principal, and positive
        // stores isFirstRun as false in localPreferences.
        pulsarEnElAviso(AlertDialog.BUTTON_NEUTRAL);
        Cookies cookies = InicioTest.siguiente(principal, Cookies.class).setup().get();
        assertEquals("https://appdev.example/application-policies/", InicioTest.pagina(cookies));

        principal = abrir();
        pulsarEnElAviso(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(principal.isFinishing());

        principal = abrir();
        pulsarEnElAviso(AlertDialog.BUTTON_POSITIVE);
        assertFalse(principal.getSharedPreferences("localPreferences", 0).getBoolean("isFirstRun", true));
        // After accepting, a new Principal must show no further dialog, so the count of shown
        // dialogs stays the same.
        int avisos = ShadowDialog.getShownDialogs().size();
        abrir();
        assertEquals(avisos, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void cicloDeVida() throws Exception {
        ActivityController<Principal> controlador = abrirApagada();
        Principal principal = controlador.get();
        // Principal is expected to hold the latest wake lock while resumed and to release it by
        // the time it is destroyed.
        PowerManager.WakeLock bloqueo = ShadowPowerManager.getLatestWakeLock();
        assertTrue(bloqueo.isHeld());
        pulsar(principal, R.id.image_track);

        Camera camara = camara();
        // Pause and stop are expected to release the camera and clear the static field. Resuming
        // with the light on reopens the camera in torch mode.
        controlador.pause().stop();
        assertTrue(shadowOf(camara).isReleased());
        assertNull(camara());

        controlador.restart().start().resume();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camara().getParameters().getFlashMode());
        assertTrue(shadowOf(camara()).isPreviewing());

        // A disco running when the screen stops goes on without the released camera.
        pulsar(principal, R.id.disco);
        controlador.pause().stop();
        // The start time 0 makes the returned duration meaningless; the call only waits for the
        // disco task to end while the camera is released.
        esperarEfecto(principal, 0);
        controlador.restart().start().resume();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camara().getParameters().getFlashMode());

        camara = camara();
        // finish alone, before the life cycle is driven further, is expected to turn the torch off
        // and release the camera.
        principal.finish();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camara.getParameters().getFlashMode());
        assertTrue(shadowOf(camara).isReleased());
        controlador.pause().stop().destroy();
        assertFalse(bloqueo.isHeld());
    }
}
