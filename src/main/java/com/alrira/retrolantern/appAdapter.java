package com.alrira.retrolantern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.util.ArrayList;

/**
 * Each item is a '#'-separated record: 0 title, 1 subtitle, 2 image URL, 3 hex colour without '#',
 * 4 text, 5 "SI" promo flag, 6 promo text, 7 yyyyMMdd date, 8 target URL.
 */
public class appAdapter extends BaseAdapter{



    //Atributos
    protected Activity activity;
    protected ArrayList<String> items;
    private Context mContext; //Nuestro contexto o nombre a la actividad en este caso
    public Context context;
    public Bitmap loadedImage;




    public appAdapter(Activity activity, ArrayList<String> items) {
        this.activity = activity;
        this.items = items;

    }

    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;

        if(vi == null) {
            LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent drops the root layout params of the row layout.
            vi = inf.inflate(R.layout.elemento_dialogo_app, null);
        }

        //Traemos el ArrayList "item" en una String
        String item = items.get(position);
        // split drops trailing empty fields, so an empty last field shortens the array and later
        // indexing throws.
        final String[] partes = item.split("#");


        final ImageView portada = vi.findViewById(R.id.img_portada);

        //IMAGEN PORTADA
        final String URL = partes[2];
        System.out.println("//TRACEO CARGAR IMAGEN --> " + URL);
        // A request is queued on every bind, recycled rows included. The callback writes into the
        // ImageView captured here only while the view is tagged with this URL. Width and height 0
        // mean no downscaling, and ARGB_4444 uses 2 bytes per pixel instead of 4.
        ImageRequest imageRequest = new ImageRequest(
                URL,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        if (URL.equals(portada.getTag())) {
                            portada.setImageBitmap(response);
                        }
                    }
                },
                0, //Ancho máximo
                0, //Altura máxima
                ImageView.ScaleType.CENTER, //Tipo de escala de la imagen
                Bitmap.Config.ARGB_4444, //Configuración de la imagen
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );

        portada.setTag(URL);
        Inicio.request.add(imageRequest);


        TextView titulo_app = vi.findViewById(R.id.txt_titulo_app);
        titulo_app.setText(partes[0]);

        TextView subtitulo_app = vi.findViewById(R.id.txt_subtitulo_app);
        subtitulo_app.setText(partes[1]);

        LinearLayout layApp = vi.findViewById(R.id.lay_app);
        // The field must be 6 or 8 hex digits, or parseColor throws IllegalArgumentException.
        layApp.setBackgroundColor(Color.parseColor("#" + partes[3]));

        TextView appEsferas = vi.findViewById(R.id.txt_app_esferas);
        appEsferas.setText(partes[4]);

        //Si el contenido está en promoción
        TextView appPromocion = vi.findViewById(R.id.txt_app_promocion);//Visible o no
        LinearLayout layOferta = vi.findViewById(R.id.lay_oferta);
        TextView fechaOferta = vi.findViewById(R.id.txt_fecha_oferta);//Visible o no
        // Field 7 is split for every row, promoted or not, so it must hold at least 6 characters:
        // 4 for year, 2 for month and the rest for day.
        String day = partes[7].substring(6);
        String month = partes[7].substring(4,6);
        String year = partes[7].substring(0,4);

        if (partes[5].equals("SI")){
            appPromocion.setVisibility(View.VISIBLE);
            layOferta.setVisibility(View.VISIBLE);
            // In a promotion, field 6 replaces the text set from field 4.
            appEsferas.setText(partes[6]);
            //Formateamos la fecha dependiendo el idioma
            if(Inicio.idioma.equals("es")) {
                // Spanish shows day/month/year, every other language month/day/year.
                fechaOferta.setText("  " + day+"/"+month+"/"+year);

            } else {
                fechaOferta.setText("  " + month+"/"+day+"/"+year);
            }

        } else{
            // Rows are recycled, so views made visible by an earlier promoted row must be hidden
            // again here.
            appPromocion.setVisibility(View.GONE);
            layOferta.setVisibility(View.GONE);
        }

        /*
        Enviamos al usuario a la URL del listener:
         */
        View btnOK = vi.findViewById(R.id.bt_app_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cookies loads Inicio.URL only when the title is "app", so both must be set
                // before starting it.
                Inicio.titulo = "app";
                Inicio.URL = partes[8];
                Intent intent = new Intent(activity.getApplicationContext(), Cookies.class);
                activity.startActivity(intent);
            }
        });

        return vi;
    }

}
