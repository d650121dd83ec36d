// Stand-in for the support library's FragmentActivity (obfuscated name g) that Main extends: a plain Activity.
package android.support.v4.a;

import android.app.Activity;

public class g extends Activity {
}
