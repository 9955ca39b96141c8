// Stand-in for androidx AppCompat's AppCompatActivity (served only as an AAR): a platform Activity
// whose support action bar is the platform action bar. Only the member the app calls.
package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;

public class AppCompatActivity extends Activity {
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
