// Stands in for com.c.a.d, the audio helper whose b() lists the audio file extensions that the
// music picker searches for (without the dot).
package com.c.a;

public class d {
    public static String[] b() {
        return new String[]{"mp3", "wav", "ogg", "m4a", "aac", "amr", "flac"};
    }
}
