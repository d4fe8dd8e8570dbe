package app.screen;

import java.io.File;
import java.io.FileWriter;

import org.microemu.app.Headless;

import zm.GameMIDlet;

/** Starts the game in MicroEmulator inside the test JVM and presses its keys. */
final class Phone {

    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    private Phone() {
    }

    private static boolean started;

    /** Starts the MIDlet with these extra jad lines; the phone's records are new for each test class. */
    static void start(String jadLines) throws Exception {
        if (!started) {
            started = true;
            delete(new File(System.getProperty("user.home"), ".microemulator"));
        }
        File jad = File.createTempFile("game", ".jad");
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-Name: Racing\nMIDlet-Vendor: zm\nMIDlet-Version: 1.0.0\nMIDlet-1: Racing, , zm.GameMIDlet\n" + jadLines);
        out.close();
        GameState.running = false;
        waitFor("the last game to end", new Check() {
            public boolean ok() {
                return loop() == null;
            }
        });
        org.microemu.MIDletBridge.setThreadMIDletContext(null); // the last start's, on this thread
        GameMIDlet.canvas = null;
        GameMIDlet.state = 0;
        Headless.main(new String[] {"--propertiesjad", jad.getPath(), "--rms", "file", "--appclassloader", "system",
            "zm.GameMIDlet"});
        waitFor("the game loop", new Check() {
            public boolean ok() {
                return GameMIDlet.canvas != null && GameState.running && Engine.paintState == 1;
            }
        });
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }

    /** Presses and releases each key, waiting until the game loop has handled it. */
    static void press(int... codes) throws Exception {
        for (int i = 0; i < codes.length; i++) {
            GameMIDlet.canvas.keyPressed(codes[i]);
            GameMIDlet.canvas.keyReleased(codes[i]);
            settle();
        }
    }

    static void hold(int code, long ms) throws Exception {
        GameMIDlet.canvas.keyPressed(code);
        Thread.sleep(ms);
        GameMIDlet.canvas.keyReleased(code);
        settle();
    }

    /** Waits until the game loop has begun two new rounds since now and sleeps again. */
    static void settle() throws Exception {
        Thread.sleep(80);
        idle();
        Thread.sleep(60);
        idle();
    }

    private static void idle() throws Exception {
        waitFor("the game loop to be idle", new Check() {
            public boolean ok() {
                StackTraceElement[] stack = loop();
                return stack == null ? !GameState.running // the loop has ended
                    : stack[0].getMethodName().equals("sleep") && stack[1].getClassName().startsWith("app.screen.");
            }
        });
    }

    /** Where the game loop's thread stands, or null when there is none. */
    private static StackTraceElement[] loop() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (java.util.Arrays.toString(e.getValue()).indexOf("GameState.run") >= 0) {
                return e.getValue();
            }
        }
        return null;
    }

    interface Check {
        boolean ok();
    }

    static void waitFor(String what, Check check) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !check.ok(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain for " + what);
            }
        }
    }

    /** The text of the message or question on screen, or null. */
    static String shown() {
        TextScreen screen = GameMIDlet.canvas.screen;
        return screen == null ? null : String.valueOf(TextScreen.text);
    }

    static String text(int index) {
        return String.valueOf(GameMIDlet.texts[index]);
    }
}
