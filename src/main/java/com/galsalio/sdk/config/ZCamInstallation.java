/*
 * id creates the file on first use with a random UUID in text form, then always reads the file
 * back. Every call therefore returns what is stored rather than what was just generated. The
 * method is synchronized on the class, so two threads cannot both create the file at once. An I/O
 * failure is logged and rethrown unchecked.
 */
package com.galsalio.sdk.config;

import android.content.Context;

import com.galsalio.sdk.logging.DefaultLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The installation id: a random id made at the first call and kept in a file of the app, so it
 * stays the same until the app is reinstalled or its data cleared.
 */
public class ZCamInstallation {

    private static final String TAG = DefaultLogger.makeLogTag(ZCamInstallation.class);
    private static final String INSTALLATION = "INSTALLATION";

    public static synchronized String id(Context context) {
        File installation = new File(context.getFilesDir(), INSTALLATION);
        try {
            if (!installation.exists()) {
                writeInstallationFile(installation);
            }
            return readInstallationFile(installation);
        } catch (IOException e) {
            DefaultLogger.e(TAG, "Could not keep the installation id", e);
            throw new RuntimeException(e);
        }
    }

    private static String readInstallationFile(File installation) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(installation, "r")) {
            // Reads the whole file at its length cast to int; a UUID in text form is 36 bytes.
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    private static void writeInstallationFile(File installation) throws IOException {
        try (FileOutputStream out = new FileOutputStream(installation)) {
            out.write(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
