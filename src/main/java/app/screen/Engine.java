package app.screen;

import javax.microedition.rms.RecordStore;

/** Static game state shared by the screens, and small helpers. */
public final class Engine {

    // ---- What is on screen ----
    public static int paintState = -1;
    public static int screenState = 0;
    public static int savedState = 0;
    public static boolean inMenu = false;
    public static boolean menuChanged = false;
    public static boolean popupShown = false;
    public static int mode = 0;
    public static boolean busy = false;
    public static boolean ready = true;
    public static int tick = 0;

    // ---- The race ----
    public static int gameMode = 0; // 1 time trial, 3 championship
    public static boolean autoGear = true;
    public static int cameraMode = 1;
    public static Camera camera;
    public static Track track;
    public static int[] points = new int[8];
    public static int[] raceTimes = new int[8];
    public static int[] teams = {0, 1, 2, 0, 1, 2, 0, 1};
    public static long startTime = 0L;
    public static long pauseTime = 0L;

    // ---- Keys ----
    public static Input input = new Input();
    public static int keyMask = 0; // held keys: 1 up, 2 right, 4 down, 8 left

    private static final short[] SINES = new short[91]; // sin of 0..90 degrees, 1024 = 1.0

    static {
        for (int d = 0; d <= 90; d++) {
            SINES[d] = (short) Math.floor(Math.sin(Math.toRadians(d)) * 1024 + 0.5);
        }
    }

    private Engine() {
    }

    public static void process(boolean pressed, char key) {
        int bit;
        switch (key) {
        case '\u0005': case '2': bit = 1; break;
        case '\u0004': case '6': bit = 2; break;
        case '\u0006': case '8': bit = 4; break;
        case '\u0003': case '4': bit = 8; break;
        default: return;
        }
        keyMask = pressed ? keyMask | bit : keyMask & ~bit;
    }

    /** Degrees << 10 in, 1024 = 1.0 out. */
    public static int sin(int angle) {
        int d = ((angle >> 10) % 360 + 360) % 360;
        if (d <= 90) return SINES[d];
        if (d <= 180) return SINES[180 - d];
        if (d <= 270) return -SINES[d - 180];
        return -SINES[360 - d];
    }

    public static int cos(int angle) {
        return sin(angle + (90 << 10));
    }

    /** From a to b as t goes from 0 to 1024. */
    public static int lerp(int a, int b, int t) {
        return a + ((b - a) * t >> 10);
    }

    public static String pad(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    public static String modelPath(String name) {
        return name + ".m3g";
    }

    public static String texturePath(String name) {
        return name + ".png";
    }

    public static boolean hasRecord(String name) {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }
}
