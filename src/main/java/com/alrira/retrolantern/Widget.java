package com.alrira.retrolantern;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Implementación de App Widget funcionalidad.
 */
public class Widget extends AppWidgetProvider {

    public static final String PUSH_ACTION ="com.alrira.retrolantern.Widget.PUSH_ACTION";

    /**
     * Builds the views from the layout, with the click that broadcasts PUSH_ACTION.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        CharSequence widgetText = context.getString(R.string.appwidget_text);
        // Construimos los RemoteViews.
        // Crearemos un RemoteViews por cada Widget que se va a actualizar.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        views.setOnClickPendingIntent(R.id.img_widget, generarIntentBroadcast(context));

        // Actualizamos los RemoteViews con un widget concreto.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Genera un PendingIntent que simula un click en todo el widget.
     * @param context context
     * @return PendingIntent
     */
    public static PendingIntent generarIntentBroadcast(Context context) {
        // Llamamos mediante PendingIntent al BroadcastReceiver WidgetConfig
        Intent intentClick = new Intent();
        // Identificamos el intent mediate la acción personalizada PUSH_ACTION
        intentClick.setAction(PUSH_ACTION);
        // A fixed request code 0 and the same action make every call return the same
        // PendingIntent. The intent names no component, so any receiver registered for PUSH_ACTION
        // gets it.
        return PendingIntent.getBroadcast(context, 0, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Actualiza los RemoteViews de todos los Widget de esta clase
     * @param context Context
     * @param views RemoteViews
     */
    public static void solicitarUpdate(Context context, RemoteViews views) {
        // Replaces the views of every instance of this widget in one call.
        ComponentName thisWidget = new ComponentName(context, Widget.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
	/*
	  Cambiamos los RemoteViews de todos los Widgets definidos por
	  'thisWidget' mediante un solo método.
	 */
        manager.updateAppWidget(thisWidget, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Each id is updated on its own. An empty array updates nothing.
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }
}
