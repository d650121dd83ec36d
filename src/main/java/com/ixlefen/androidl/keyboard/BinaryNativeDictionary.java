/*
 * Sums the byte lengths of several dictionary streams into one size, reading each stream to its
 * end through one shared 4096-byte buffer and then closing it.
 */
package com.ixlefen.androidl.keyboard;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * A dictionary read from the given streams; a null stream is skipped. Its size is the number of
 * bytes read.
 */
public class BinaryNativeDictionary {
    private int size;

    public BinaryNativeDictionary(Context context, InputStream[] streams, int dicTypeId) {
        byte[] buffer = new byte[4096];
        for (InputStream stream : streams) {
            if (stream == null)
                continue;
            try {
                // read returns -1 at the end, which stops the loop; a 10000-byte stream adds 4096,
                // 4096 and 1808.
                for (int n; (n = stream.read(buffer)) > 0; )
                    size += n;
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public int getSize() {
        return size;
    }
}
