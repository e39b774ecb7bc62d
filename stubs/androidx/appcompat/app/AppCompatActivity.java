// Stand-in for androidx.appcompat's AppCompatActivity, which no registry reachable here serves.
// It hands everything on to the framework's Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
