/*
 * Stands where the app hides its own strings (addresses of theme images and app icons). By the
 * project's rule these hex strings are not decoded and no plain text is put in their place:
 * decrypt gives its argument back unchanged, so an address built from it is not a real URL and
 * its load fails to the placeholder or "File Download Error".
 */
package jalvomex;

public class StringCipher {

    public static String decrypt(String value) {
        return value;
    }
}
