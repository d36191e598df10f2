// Stands in for android.support.b.a, the obfuscated MultiDex class (com.android.support:multidex).
// a(Context) is MultiDex.install: on the JVM host every class is already on one class path, so
// there is nothing to install and it does nothing.
package android.support.b;

import android.content.Context;

public class a {
    public static void a(Context context) {
    }
}
