/*
 * Shows a web page in a JavaScript-enabled WebView, with the page chosen from the static
 * Inicio.titulo value. The value must be set before this activity starts. For "app", appAdapter
 * sets titulo and Inicio.URL from the tapped row's ninth field before starting this activity.
 */
package com.alrira.retrolantern;

import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class Cookies extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cookies);

        WebView browser = findViewById(R.id.webView);

        //PARA QUE EL NAVEGADOR WEB CARGUE JAVASCRIPT
        WebSettings webSettings = browser.getSettings();
        webSettings.setJavaScriptEnabled(true);

        //PONEMOS LA URL
        if(Inicio.titulo.equals("")){
            // A titulo matching none of these branches loads no page.
            browser.loadUrl("https://appdev.example/application-policies/");
        } else if(Inicio.titulo.equals("alrira")){
            browser.loadUrl("http://play.google.com/store/apps/dev?id=DEVELOPER_ID");
        } else if(Inicio.titulo.equals("novedades")){
            browser.loadUrl("https://appdev-es.example/blog/");
        } else if(Inicio.titulo.equals("news")){
            browser.loadUrl("https://appdev.example/blog/");
        } else if(Inicio.titulo.equals("app")){
            browser.loadUrl(Inicio.URL);
        }


        //NOS SERVIRA PARA QUE EL NAVEGADOR NO TRATE AL WEBVIEW COMO UN SEGUNDO NAVEGADOR
        browser.setWebViewClient(new WebViewClient(){
            // Returning the default result, false, lets link taps load inside this WebView instead
            // of opening an external browser.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

    }


}
