package com.alrira.retrolantern;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.RemoteViews;

public class WidgetConfig extends BroadcastReceiver {

    /**
     * This state is kept only while the process lives and is shared by all widget instances.
     */
    private static boolean encendida = false;
    public static Camera camera;
    public static Camera.Parameters parameters;

    /**
     * Crea los recursos para el Widget para declararlos a Widget.solicitarUpdate().
     * @param context context
     * @return RemoteViews.
     */
    public static RemoteViews crearWidget(Context context) {
        // Creamos los RemoteViews
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        views.setImageViewResource(R.id.img_widget, encendida ? R.drawable.switch_track_on_new : R.drawable.switch_track_off_new);
        views.setOnClickPendingIntent(R.id.img_widget, Widget.generarIntentBroadcast(context));
        return views;
    }

    /**
     * Establece si la linterna va a estar encendida a apagada.
     */
    private void cambiarEstadoLinterna(Context context) {

        //Comprobamos si el dispositivo tiene flash:
        if (context.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) == false) {
            // Without a flash, the state is not toggled and the widget is not updated.
            return;
        }

        //Reutilizamos la cámara si ya estaba abierta
        if (camera == null) {
            // Camera.open throws a RuntimeException when another client, such as the main screen,
            // holds the camera: then nothing changes.
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                return;
            }
            parameters = camera.getParameters();
        }
        encendida = !encendida;

        // The camera stays open while lit and is released when switched off, so camera is non-null
        // exactly while encendida is true.
        if (encendida==true) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            camera.startPreview();
        } else {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        Widget.solicitarUpdate(context, crearWidget(context));
    }

    /**
     * Recibe la pulsación del widget y cambia el estado de la linterna.
     * @param context Context
     * @param intent Intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored.
        if (Widget.PUSH_ACTION.equals(action)) {
            cambiarEstadoLinterna(context);
            return;
        }
    }
}
