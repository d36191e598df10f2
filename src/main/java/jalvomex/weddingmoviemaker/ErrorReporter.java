package jalvomex.weddingmoviemaker;

import android.util.Log;

/*
 * Reports an error caught at start-up by writing it to the log.
 */
public class ErrorReporter {

    public static void report(Throwable ex) {
        Log.e("ErrorReporter", "" + ex, ex);
    }
}
