// Stands in for android.support.v7.a.e, the obfuscated name of the app's activity base: here it is
// android.support.v7.app.AppCompatActivity from the real support library.
package android.support.v7.a;

import android.support.v7.app.AppCompatActivity;

public class e extends AppCompatActivity {
}
