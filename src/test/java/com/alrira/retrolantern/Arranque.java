/*
 * Launches the activity that the manifest marks as launcher inside Robolectric, then prints the
 * visible text of its first screen as an indented tree. arrancar turns the launch intent into a
 * class and sets that activity up, and imprimir walks the view hierarchy recursively.
 */
package com.alrira.retrolantern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher would, with Robolectric playing the device, and prints what the
 * first screen shows. Run it with: mvn -q test -Dtest=Arranque
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no launcher activity is declared, and the
        // next line would then throw NullPointerException.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> pantalla =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, post-create, resume and visible, so the layout and adapter
        // exist before printing.
        Activity activity = Robolectric.buildActivity(pantalla, intent).setup().get();

        System.out.println("== " + activity.getTitle() + " (" + pantalla.getSimpleName() + ")");
        imprimir(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
    }

    private static void imprimir(View view, String sangria) {
        // Views that are INVISIBLE or GONE are skipped, together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button is checked first because it extends TextView, and buttons print in brackets.
        if (view instanceof Button) {
            System.out.println(sangria + "[" + ((Button) view).getText() + "]");
        } else if (view instanceof TextView) {
            System.out.println(sangria + ((TextView) view).getText());
        }
        // List rows are taken from the adapter rather than from the ListView's children. Each is
        // built fresh with no recycled view, labelled from 1 and printed one indent deeper.
        if (view instanceof ListView) {
            ListView lista = (ListView) view;
            for (int i = 0; i < lista.getAdapter().getCount(); i++) {
                System.out.println(sangria + "-- fila " + (i + 1));
                imprimir(lista.getAdapter().getView(i, null, lista), sangria + "   ");
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) view;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                imprimir(grupo.getChildAt(i), sangria);
            }
        }
    }
}
