/*
 * Copies the whole input stream given at construction into the file at the given path in 1024-byte
 * chunks through a buffered output, flushing at the end and closing the output even when a read or
 * write throws.
 */
package jalvomex.weddingmoviemaker.tovideo.activity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamFileWriter {
    InputStream input;
    String filePath;
    public StreamFileWriter(InputStream inputStream, String path){
        this.input = inputStream;
        this.filePath = path;
    }

    public void writeToFile() throws IOException {
        File outputPhoto = new File(filePath);
        // FileOutputStream creates the file, or truncates an existing one, before any bytes are
        // copied.
        OutputStream output = new BufferedOutputStream(new FileOutputStream(outputPhoto));
        try {
            byte[] data = new byte[1024];
            int count;
            while ((count = input.read(data)) >= 0) {
                output.write(data, 0, count);
            }
            output.flush();
        } finally {
            output.close();
        }
    }

}
