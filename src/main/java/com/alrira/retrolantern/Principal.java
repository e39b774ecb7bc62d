package com.alrira.retrolantern;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

/**
 * Main flashlight screen. State lives in static fields, so it is shared by every instance and
 * survives the activity being recreated.
 */
public class Principal extends AppCompatActivity {


    //VARIABLES GLOBALES

    private static ImageButton normal; // Botón normal
    private static ImageButton disco; // Botón linterna disco
    private static ImageButton myImage; // Botón on/off
    private static ImageButton sos; // Botón sos
    private static ImageButton volumen; // Botón sonido

    /**
     * After any mode handler, at most one of disco_on, normal_on and sos_on is true, because
     * desactivar clears all three before one is set.
     */
    private static Boolean disco_on = false; // Boleano para controlar el estado del botón
    private static Boolean normal_on = false; // Boleano para controlar el estado del botón
    private static Boolean sos_on = false; // Boleano para controlar el estado del botón
    private static Boolean encendido = false; // Boleano para controlar el estado del botón
    private static Boolean silencio = false; // Boleano para controlar la reprodución del sonido

    /**
     * Luz reads this field, not the argument passed to execute. The value it holds when
     * doInBackground starts decides the blink pattern.
     */
    private static String efecto; // Efecto que se usará en la nueva api del flash de la camara.

    private static MediaPlayer mp; //Reproductor de audio

    private static CameraManager cameraM; //Camara para API > 23

    /**
     * This becomes true only when permission was already granted in onCreate and the camera
     * opened. Otherwise every switch goes through the CameraManager path.
     */
    private static boolean hasFlash = false; // Excluir dispositivos sin camara/flash.

    private static Camera camera; //Camara para API < 23

    private static Camera.Parameters parameters; //Parametros de la camara.

    public Luz luz;

    public WindowManager.LayoutParams lp; //PARA CACHAR LA CAM Y BRILLO

    private int cameraId = 0;   //PARA CACHAR LA CAM Y BRILLO

    protected PowerManager.WakeLock wakelock; //PARA CACHAR LA CAM Y BRILLO


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);

        //PARA CACHAR LA CAM Y BRILLO
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial lock keeps the CPU running while held. It is acquired again in onResume and
        // released in onDestroy; not reference counted, so that one release frees it.
        wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "etiqueta");
        wakelock.setReferenceCounted(false);
        wakelock.acquire(); //FIN CACHAR CAMERA

        //Activamos la tarea asincrona
        luz = new Luz();

        //PARA CACHAR LA CAM Y BRILLO
        lp = getWindow().getAttributes();
        //FIN

        //Mostramos el spot de publi
        if (Inicio.publicidad.equals("SI") && Inicio.mInterstitialAd != null && Inicio.mInterstitialAd.isLoaded()) {
            Inicio.mInterstitialAd.show();
        }

        //Inicializamos el resto de variables.
        normal = findViewById(R.id.normal);
        disco = findViewById(R.id.disco);
        sos = findViewById(R.id.sos);
        volumen = findViewById(R.id.volumen);
        volumen.setImageResource(R.drawable.sonido_on);

        //Inicializar el boton de la linterna.
        myImage = findViewById(R.id.image_track);
        myImage.setImageResource(R.drawable.switch_track_off_new);

        normal.setImageResource(R.drawable.boton_normal_apagado);
        disco.setImageResource(R.drawable.boton_disco_apagado);
        sos.setImageResource(R.drawable.boton_sos_apagado);


        //Solicitud de permisos si está apagado.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            // The camera is not opened after the request, so hasFlash stays false for this
            // instance.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1000);
        }

        //Si tiene permisos.
        else {

            //Comprobamos si el dispositivo tiene flash:
            if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {

                //Si el dispositivo tiene flash, abrimos la cámara:
                camera = Camera.open();
                // These parameters are cached and reused by encenderflash and apagarflash. Changes
                // take effect only when passed back through setParameters.
                parameters = camera.getParameters();
                hasFlash = true;
            }
        }
    }

    @Override
    public void finish() {
        //Comprobamos si está abierto por si se ha cerrado la app bruscamente:
        if (camera != null) {
            // camera is null when it was never opened or onStop already released it.
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            camera.release();
            camera = null;
        }
        super.finish();
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void cambio(View view) throws CameraAccessException {

        //Paramos la linterna extrobertida si se estaba ejecutando.
        luz.cancel(true);

        //Si la linterna está apagada y se pulsa
        if (encendido == false) {

            //Opciones de la pestña de los ajustes.
            myImage.setImageResource(R.drawable.switch_track_on_new);

            if (hasFlash == true) {

                encenderflash();

            //API > 23
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // Without a flash, the light is driven only on API 23 and up. Below that, only the
                // images and the state flag change.
                encenderPantalla();
            }

            normal.setImageResource(R.drawable.boton_normal_encendido);
            disco.setImageResource(R.drawable.boton_disco_apagado);
            sos.setImageResource(R.drawable.boton_sos_apagado);

            encendido = true;

        //Si la linterna está encendida y se pulsa
        } else {
            myImage.setImageResource(R.drawable.switch_track_off_new);

            if (hasFlash == true) {

                apagarflash();

            //API > 23
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                apagarPantalla();
            }

            encendido = false;
            // Resets all three mode buttons to their off images once the light is off.
            desactivar(view);
        }


    }

    /**
     * Requires hasFlash true. Reopens the camera when onStop has released it. Each call creates a
     * new MediaPlayer in mp unless sound is muted.
     */
    public void encenderflash() throws CameraAccessException {

        //Volvemos a abrir la cámara si onStop la liberó.
        if (camera == null) {
            camera = Camera.open();
            parameters = camera.getParameters();
        }
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        camera.startPreview();

        if (silencio == false) {
            mp = MediaPlayer.create(getApplicationContext(), R.raw.on);
            mp.start();
        }
    }

    public void apagarflash() throws CameraAccessException {

        //Si onStop liberó la cámara, el flash ya está apagado.
        if (camera != null) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            camera.stopPreview();
        }
        if (silencio == false) {
            mp = MediaPlayer.create(getApplicationContext(), R.raw.off);
            mp.start();
        }
    }

    //API 23 en adelante
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void encenderPantalla() throws CameraAccessException {

        //La fuerza del flash o brillo si lo usamos como flash lo subimos al maximo "100"
        this.lp.screenBrightness = 100;
        this.getWindow().setAttributes(this.lp);
        cameraM = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        // Uses the first camera id. An empty id list throws ArrayIndexOutOfBoundsException.
        // setTorchMode exists only from API 23, which is why callers check SDK_INT >= 23.
        String cam_id = cameraM.getCameraIdList()[0];
        cameraM.setTorchMode(cam_id, true);
        if (silencio == false) {
            mp = MediaPlayer.create(getApplicationContext(), R.raw.on);
            mp.start();
        }
    }

    //API 23 en adelante
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void apagarPantalla() throws CameraAccessException {

        //dejamos la pantalla al 1% (0.01) porque si ponemos a 0 luego dejará de responder la pantalla.
        this.lp.screenBrightness = 0.01f;
        this.getWindow().setAttributes(this.lp);
        cameraM = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        String cam_id = cameraM.getCameraIdList()[0];
        cameraM.setTorchMode(cam_id, false);

        if (silencio == false) {
            mp = MediaPlayer.create(getApplicationContext(), R.raw.off);
            mp.start();
        }
    }


    public void efectoDisco(View view) {
        //Si está encendida:
        efecto = "Disco";
        // Disco runs only while the light is on, the mode is not already active and a flash
        // exists. efecto is still overwritten when the check fails.
        if (encendido && (!disco_on) && hasFlash) {
            //1-Desactivamos todos los botones:
            desactivar(view);
            //2-Ponemos la imagen de encendida al botón:
            disco.setImageResource(R.drawable.boton_disco_encendido);
            disco_on = true;

            if (!silencio) {
                mp = MediaPlayer.create(getApplicationContext(), R.raw.on);
                mp.start();
            }

            //Cancelamos el efecto excentrico anterior si lo hubiera.
            luz.cancel(true);
            //Activamos sus efectos especiales
            luz = new Luz();
            // AsyncTask.execute uses a single serial background thread, so this task starts only
            // after the cancelled one has returned.
            luz.execute(efecto);


        }
    }

    public void efectoSos(View view) {
        //Si está encendida:
        efecto = "Sos";
        if (encendido && !sos_on && hasFlash) {
            //1-Desactivamos todos los botones:
            desactivar(view);
            //2-Ponemos la imagen de encendida al botón:
            sos.setImageResource(R.drawable.boton_sos_encendido);
            sos_on = true;

            if (!silencio) {
                mp = MediaPlayer.create(getApplicationContext(), R.raw.on);
                mp.start();
            }
            //Cancelamos el efecto excentrico anterior si lo hubiera.
            luz.cancel(true);

            //Activamos sus efectos especiales
            luz = new Luz();
            luz.execute(efecto);

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void efectoNormal(View view) throws CameraAccessException {

        efecto = "Normal";
        // Unlike disco and SOS, this mode needs no flash and falls back to the screen/torch path.
        if (encendido && (!normal_on)) {

            desactivar(view);
            normal.setImageResource(R.drawable.boton_normal_encendido);
            normal_on = true;

            if (!silencio) {
                mp = MediaPlayer.create(getApplicationContext(), R.raw.on);
                mp.start();
            }

            //Cancelamos el efecto excentrico anterior si lo hubiera.
            luz.cancel(true);

            if (hasFlash == true) {

                encenderflash();

                //API > 23
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                encenderPantalla();
            }
        }
    }

    /**
     * Clears only the mode flags and images. The light itself is not touched.
     */
    public void desactivar(View view) {

        disco_on = false;
        normal_on = false;
        sos_on = false;
        disco.setImageResource(R.drawable.boton_disco_apagado);
        normal.setImageResource(R.drawable.boton_normal_apagado);
        sos.setImageResource(R.drawable.boton_sos_apagado);


    }


    /**
     * Muting only affects sounds created after this call. A sound already playing continues.
     */
    public void silenciar(View view) {


        if (silencio == false) {
            volumen.setImageResource(R.drawable.sonido_off);
            silencio = true;
        } else {
            volumen.setImageResource(R.drawable.sonido_on);
            silencio = false;
        }
    }


    //Sobreescritura de métodos

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //PARA CACHAR LA CAM Y BRILLO
        this.wakelock.release();   //FIN CACHAR CAMERA
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //PARA CACHAR LA CAM Y BRILLO
        this.wakelock.acquire();    //FIN CACHAR CAMERA

        //Compruebo que si la linterna está encendida
        if (encendido == true) {

            if (hasFlash == true) {

                try {
                    encenderflash();
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }

            //API > 23
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                try {
                    encenderPantalla();
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    //ASYNCTASK PARA EFECTOS ESPECIALES

    private class Luz extends AsyncTask<String, Float, Integer> {


        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        protected Integer doInBackground(String... params) {

            // Disco blinks 20 cycles of 200 ms off and 200 ms on, about 8 s in total. SOS blinks 3
            // cycles of 1000 ms plus 1000 ms, about 6 s. Any other effect keeps 0 and 0.
            Integer cent = 0, espera = 0;

            if (efecto.equals("Disco")) {
                cent = 20;
                espera = 200;
            }
            if (efecto.equals("Sos")) {
                espera = 1000;
                cent = 3;
            }

            //Parpadeos: se apaga y se vuelve a encender "cent" veces
            int i = 0;
            while (true) {

                try {
                    Thread.sleep(espera);

                    // Once cancelled, no blink step runs: whoever cancelled has set the light.
                    if (hasFlash == true && !isCancelled()) {
                        apagarflash();
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }

                try {
                    Thread.sleep(espera);

                    if (hasFlash == true && !isCancelled()) {
                        encenderflash();
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }

                //Se interrumpó el Asynctask
                if (isCancelled()) {

                    // Turned off only when the light was switched off; a new mode keeps its light.
                    if (hasFlash == true && !encendido) {
                        try {
                            apagarflash();
                        } catch (CameraAccessException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }

                //Se terminó el Asynctask de forma Lógica.
                i++;
                // The check comes after the increment, so cent 0 still runs exactly one cycle with
                // no waiting.
                if (i >= cent) {
                    break;
                }

            }
            return 0;

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Float... valores) {

        }

        @Override
        protected void onPostExecute(Integer bytes) {


        }

        @Override
        protected void onCancelled() {

        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        /*CÓDIGO PARA MOSTRAR UN MENSAJE DE COOKIES*/
        //Accede a la memoria
        final SharedPreferences settings = getSharedPreferences("localPreferences", MODE_PRIVATE);
        // The dialog appears on every start until accept stores false. Cancel closes this screen,
        // and details opens Cookies with whatever title is currently set.
        if(settings.getBoolean("isFirstRun", true)) {
            new AlertDialog.Builder(this).setTitle(R.string.title_activity_cookies)
                    .setMessage(R.string.texto_cookies)
                    .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which){
                            settings.edit().putBoolean("isFirstRun", false).commit();
                        }}).setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which){
                    Principal.this.finish();
                }}).setNeutralButton(R.string.ver_detalles, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which){
                    Intent intent = new Intent(Principal.this, Cookies.class);
                    startActivity(intent);
                }}).show();
        }
        /*FIN*/

    }


    @Override
    protected void onStop() {
    super.onStop();

        //PARA CACHAR LA CAM Y BRILLO
        if (camera != null) {
            // Releasing the camera lets another client such as the widget open it. finish then
            // sees null and skips its own release.
            camera.release();
            camera = null;
        }
    }
}
