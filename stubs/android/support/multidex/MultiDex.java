// Stand-in for the support MultiDex installer: nothing to install off-device (the real one throws under Robolectric).
package android.support.multidex;

import android.content.Context;

public class MultiDex {
    public static void install(Context context) {
    }
}
