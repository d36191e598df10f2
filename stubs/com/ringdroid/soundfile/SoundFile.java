// Stands in for Ringdroid's SoundFile, whose getSupportedExtensions() lists the audio file
// extensions that the music picker searches for (without the dot). The list is this program's
// own (Ringdroid's is mp3, wav, 3gpp, 3gp, amr, aac, m4a, ogg).
package com.ringdroid.soundfile;

public class SoundFile {
    public static String[] getSupportedExtensions() {
        return new String[]{"mp3", "wav", "ogg", "m4a", "aac", "amr", "flac"};
    }
}
