/*
 * Each public method opens an asset, a private-file input or a private-file output stream from the
 * Context and hands it to shared UTF-8 code. readStream closes whatever stream it is given, so
 * callers give up ownership of that stream.
 */
package net.soldemex.openvpn;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes profile text as UTF-8, by file name: from the app's assets (bundled profiles) or
 * from app-private storage (imported profiles).
 */
public class FileUtil {
    public static String readAsset(Context context, String filename) throws IOException {
        return readStream(context.getAssets().open(filename));
    }

    public static String readFileAppPrivate(Context context, String filename) throws IOException {
        return readStream(context.openFileInput(filename));
    }

    public static void writeFileAppPrivate(Context context, String filename, String content)
            throws IOException {
        // MODE_PRIVATE replaces any existing file of that name instead of appending to it.
        OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    private static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) != -1; ) {
                buf.write(b, 0, n);
            }
        } finally {
            in.close();
        }
        // Decoding only after all bytes are in keeps a multi-byte UTF-8 character intact when it
        // is split across two 4096-byte reads.
        return buf.toString("UTF-8");
    }
}
