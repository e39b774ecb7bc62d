/*
 * Robolectric tests for the home-screen Widget. A click on its image toggles the camera held
 * statically in WidgetConfig, and WidgetConfig.crearWidget builds the RemoteViews that a toggle
 * pushes. Those views are applied to a new FrameLayout to read the image that the widgets would
 * show. Because WidgetConfig.camera is static, the flash test first switches off any light left on
 * before it starts.
 */
package com.alrira.retrolantern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Places a widget and returns its view, as the home screen shows it. */
    private View colocar(boolean flash) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // getViewFor returns the widget's views already applied, so findViewById and performClick
        // work on them.
        return widgets.getViewFor(widgets.createWidget(Widget.class, R.layout.widget));
    }

    private static void pulsar(View widget) {
        widget.findViewById(R.id.img_widget).performClick();
        // Idling runs what the click posted to the main thread before any check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The views that a toggle pushes to the widgets, applied as the home screen would. */
    private View vistasTrasCambio() {
        // apply inflates the RemoteViews under a new parent, as a home screen would.
        return WidgetConfig.crearWidget(app).apply(app, new FrameLayout(app));
    }

    private static int imagen(View widget) {
        return shadowOf(((ImageView) widget.findViewById(R.id.img_widget)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pulsarEnciendeYApagaLaLinternaConFlash() {
        View widget = colocar(true);
        if (WidgetConfig.camera != null) {
            pulsar(widget); // apagada antes de empezar
        }

        pulsar(widget);
        Camera camara = WidgetConfig.camera;
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camara.getParameters().getFlashMode());
        assertTrue(shadowOf(camara).isPreviewing());
        View actualizada = vistasTrasCambio();
        assertEquals(R.drawable.switch_track_on_new, imagen(actualizada));

        // The pushed views keep the click.
        pulsar(actualizada);
        // Switching off is expected to release the camera and set WidgetConfig.camera back to
        // null.
        assertNull(WidgetConfig.camera);
        assertTrue(shadowOf(camara).isReleased());
        assertFalse(shadowOf(camara).isPreviewing());
        assertEquals(R.drawable.switch_track_off_new, imagen(vistasTrasCambio()));
    }

    @Test
    public void sinFlashNoCambiaNada() {
        View widget = colocar(false);
        Camera antes = WidgetConfig.camera;
        int imagenAntes = imagen(vistasTrasCambio());

        pulsar(widget);

        // Without a flash, a click must leave the very same camera reference and the same image.
        assertSame(antes, WidgetConfig.camera);
        assertEquals(imagenAntes, imagen(vistasTrasCambio()));
    }
}
