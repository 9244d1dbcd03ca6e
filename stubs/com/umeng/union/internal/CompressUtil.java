// Stand-in for the ad SDK's body compression: zlib (Deflater/Inflater).
package com.umeng.union.internal;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class CompressUtil {

    public static void compress(byte[] data, OutputStream out) throws IOException {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
    }

    public static void decompress(byte[] data, OutputStream out) throws IOException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        byte[] buf = new byte[4096];
        try {
            while (!inflater.finished()) {
                int len = inflater.inflate(buf);
                if (len == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new IOException("truncated compressed data");
                }
                out.write(buf, 0, len);
            }
        } catch (DataFormatException e) {
            throw new IOException(e);
        } finally {
            inflater.end();
        }
    }
}
