package com.alrira.retrolantern;

import static com.alrira.retrolantern.PrincipalTest.imagen;
import static com.alrira.retrolantern.PrincipalTest.pulsar;
import static com.alrira.retrolantern.PrincipalTest.sonidos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.camera2.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/**
 * Principal without camera permission: the light goes through CameraManager's torch and the
 * screen's brightness. Principal never forgets a flash it has found, so this runs in a JVM of its
 * own (surefire forks one for each test class).
 */
@RunWith(RobolectricTestRunner.class)
public class PrincipalPantallaTest {

    @Test
    public void encenderYApagarSinFlash() {
        PrincipalTest.dispositivo(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        CameraManager camaras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(camaras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        Principal principal = PrincipalTest.abrir();
        assertEquals(Manifest.permission.CAMERA, shadowOf(principal).getLastRequestedPermission().requestedPermissions[0]);

        pulsar(principal, R.id.image_track);
        assertTrue(shadowOf(camaras).getTorchMode("0"));
        assertEquals(100f, principal.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(R.drawable.switch_track_on_new, imagen(principal, R.id.image_track));

        // Disco needs a flash; normal mode does not.
        sonidos.set(0);
        pulsar(principal, R.id.disco);
        assertEquals(R.drawable.boton_disco_apagado, imagen(principal, R.id.disco));
        assertEquals(0, sonidos.get());
        pulsar(principal, R.id.normal);
        assertEquals(2, sonidos.get());
        assertTrue(shadowOf(camaras).getTorchMode("0"));

        pulsar(principal, R.id.image_track);
        assertFalse(shadowOf(camaras).getTorchMode("0"));
        assertEquals(0.01f, principal.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(R.drawable.switch_track_off_new, imagen(principal, R.id.image_track));
    }

    /** The system restores Principal in a new process, where Inicio has not run. */
    @Test
    public void restauradaSinInicio() {
        Inicio.mInterstitialAd = null;
        Robolectric.buildActivity(Principal.class).setup();
    }
}
