package app.screen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import zm.GameMIDlet;

/** Persistent counters (races run, championships started, time trials run) and the best time. */
public final class Records {

    public static long bestTime = 0L;
    public static int[] counters = new int[3];

    static {
        try {
            byte[] data = GameMIDlet.loadRecord("rec");
            if (data != null) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                bestTime = in.readLong();
                for (int i = 0; i < counters.length; i++) {
                    counters[i] = in.readInt();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Records() {
    }

    /** Keeps time as the best time when it beats it, and adds a, b and c to the counters. */
    public static void update(long time, int a, int b, int c) {
        try {
            if (time > 0 && (bestTime == 0 || time < bestTime)) {
                bestTime = time;
            }
            counters[0] += a;
            counters[1] += b;
            counters[2] += c;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeLong(bestTime);
            for (int i = 0; i < counters.length; i++) {
                out.writeInt(counters[i]);
            }
            GameMIDlet.saveRecord("rec", bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
