/*
 * Stores a double array as raw binary: a 4-byte count, then 8 bytes per value, all through Data
 * streams. A 3-value array takes 4 + 24 = 28 bytes. Both directions log I/O failures instead of
 * throwing them, and always close their stream in a finally block.
 */
package com.galsalio.sdk.models.util;

import com.galsalio.sdk.logging.DefaultLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads and writes arrays of doubles: the count, then the values.
 */
public class FileReader {

    public static final String TAG = DefaultLogger.makeLogTag(FileReader.class);

    /**
     * @return null when the file can't be read.
     */
    public static double[] readDoubleArr(File file) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            // The count comes from the file's first int. A file that ends before that many doubles
            // throws EOFException, an IOException, so the method returns null.
            double[] values = new double[in.readInt()];
            for (int i = 0; i < values.length; i++) {
                values[i] = in.readDouble();
            }
            // Returning from inside try still runs the finally, so the stream is closed on success
            // as well.
            return values;
        } catch (IOException e) {
            DefaultLogger.e(TAG, "readDoubleArr - " + file, e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Failures are only logged; the caller isn't told, and a partly written file may be left
     * behind.
     */
    public static void writeDoubleArr(File file, double[] values) {
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            out.writeInt(values.length);
            for (double value : values) {
                out.writeDouble(value);
            }
        } catch (IOException e) {
            DefaultLogger.e(TAG, "writeDoubleArr - " + file, e);
        } finally {
            // Closing the DataOutputStream flushes its buffer; without this the last buffered
            // bytes would never reach the file.
            close(out);
        }
    }

    /**
     * Null-tolerant, because the stream stays null when opening the file fails. An error while
     * closing is logged and swallowed.
     */
    private static void close(java.io.Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                DefaultLogger.e(TAG, "close", e);
            }
        }
    }
}
