/*
 * Drains an input stream into a byte array, 4096 bytes at a time.
 */
package com.renrovan.network.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamUtils {

    /**
     * Reads the stream to its end. The caller closes it.
     */
    public static byte[] InputStreamToByte(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // read returns -1 only at the end of the stream. Writing just count bytes keeps a short
        // last read from adding stale buffer bytes, and an empty stream gives an empty array.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
