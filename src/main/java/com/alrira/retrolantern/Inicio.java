package com.alrira.retrolantern;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Launcher screen: opens the flashlight, the developer's pages and lists other apps. Its static
 * fields are read by Principal, Cookies and appAdapter.
 */
public class Inicio extends AppCompatActivity {


    //VARIABLES GLOBALES

    public static String titulo = ""; // Página que cargará Cookies ("" es la de políticas)
    public static String URL; // URL de la app elegida en la lista
    public static String publicidad = "SI"; // Mostrar o no la publicidad
    public static String idioma; // Idioma del dispositivo
    public static InterstitialAd mInterstitialAd; // Anuncio a pantalla completa
    public static RequestQueue request; // Cola de peticiones de Volley (imágenes de la lista)


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inicio);

        //Idioma del dispositivo
        idioma = Locale.getDefault().getLanguage();

        //Cola de peticiones para las imágenes
        request = Volley.newRequestQueue(this);

        //Cargamos el spot de publi
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.id_intersticial));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        //Lista de aplicaciones
        ListView lista = findViewById(R.id.lista_apps);
        ArrayList<String> apps = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.apps)));
        lista.setAdapter(new appAdapter(this, apps));
    }

    //Botón linterna
    public void abrirLinterna(View view) {
        startActivity(new Intent(this, Principal.class));
    }

    //Botón más aplicaciones
    public void masApps(View view) {
        titulo = "alrira";
        startActivity(new Intent(this, Cookies.class));
    }

    //Botón novedades, el blog según el idioma
    public void novedades(View view) {
        if (idioma.equals("es")) {
            titulo = "novedades";
        } else {
            titulo = "news";
        }
        startActivity(new Intent(this, Cookies.class));
    }
}
