// Stands in for android.support.v7.a.a, the obfuscated action bar: wraps the real
// android.support.v7.app.ActionBar (null when the theme has none).
package android.support.v7.a;

import android.support.v7.app.ActionBar;

public class a {
    private final ActionBar actionBar;

    a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** hide */
    public void b() {
        if (actionBar != null) {
            actionBar.hide();
        }
    }
}
