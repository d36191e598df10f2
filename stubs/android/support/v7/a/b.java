// Stands in for android.support.v7.a.b, the obfuscated activity base whose a() gives the action
// bar (getSupportActionBar of the real android.support.v7.app.AppCompatActivity, through e).
package android.support.v7.a;

public class b extends e {
    /** getSupportActionBar, wrapped */
    public a a() {
        return new a(getSupportActionBar());
    }
}
