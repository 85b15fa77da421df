// Small stand-in for Fabric, written from this app's calls (IntroApplication).
// Stands for io.fabric.sdk.android.Fabric: starts the given kits; here it only logs their names.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "started " + kit.getClass().getSimpleName());
        }
    }
}
