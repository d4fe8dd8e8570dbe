package app.screen;

/**
 * The keys that the canvas queues for the game loop, and keypad text entry:
 * while active, the digit keys type letters (pressed again quickly they cycle
 * through the key's letters) and LEFT deletes.
 */
public final class Input {

    private static final String[] LETTERS = {
        " 0", ".,1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"
    };

    public int pending = -100; // 0 pressed, 1 released, -100 none
    public StringBuffer buffer = new StringBuffer();
    private char key;
    private final char[] keys = new char[16];
    private final byte[] states = new byte[16];
    private int head, count;
    private boolean active;
    private int lastDigit = -1;
    private int letter;
    private long lastTime;

    /** The key of the event being handled; takes the next queued one when none is. */
    public synchronized char read() {
        if (pending == -100 && count > 0) {
            key = keys[head];
            pending = states[head];
            head = (head + 1) % keys.length;
            count--;
        }
        return key;
    }

    public synchronized void queue(char k, boolean pressed) {
        if (count < keys.length) {
            keys[(head + count) % keys.length] = k;
            states[(head + count) % keys.length] = (byte) (pressed ? 0 : 1);
            count++;
        }
    }

    public synchronized void reset() {
        count = 0;
        pending = -100;
        Engine.keyMask = 0;
    }

    public void setActive(boolean on) {
        active = on;
        finish();
    }

    /** Ends the letter being typed: the next key press starts a new one. */
    public void finish() {
        lastDigit = -1;
    }

    /** Types a key while the entry is active; false when the key is not taken. */
    public synchronized boolean type(char k) {
        if (!active) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (k >= '0' && k <= '9') {
            int digit = k - '0';
            if (digit == lastDigit && now - lastTime < 1000 && buffer.length() > 0) {
                letter = (letter + 1) % LETTERS[digit].length();
                buffer.setCharAt(buffer.length() - 1, LETTERS[digit].charAt(letter));
            } else if (buffer.length() < 12) {
                letter = 0;
                buffer.append(LETTERS[digit].charAt(0));
            }
            lastDigit = digit;
            lastTime = now;
            return true;
        }
        if (k >= 'a' && k <= 'z' || k >= 'A' && k <= 'Z') {
            finish();
            if (buffer.length() < 12) {
                buffer.append(Character.toUpperCase(k));
            }
            return true;
        }
        if (k == '\u0003' && buffer.length() > 0) {
            finish();
            buffer.setLength(buffer.length() - 1);
            return true;
        }
        return false;
    }
}
