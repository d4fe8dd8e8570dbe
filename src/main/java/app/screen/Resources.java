package app.screen;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** Reads the files packed in the jar. */
public final class Resources {

    private static Resources instance;

    public static Resources get() {
        if (instance == null) {
            instance = new Resources();
        }
        return instance;
    }

    /** The bytes of a jar resource, or null when it is missing. */
    public byte[] load(String name) {
        InputStream in = getClass().getResourceAsStream("/" + name);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
