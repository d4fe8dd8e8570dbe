package app.screen;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the game's 3D renderer, which is not rebuilt: it keeps the
 * calls' settings and draws nothing.
 */
public final class Render3D {

    public static final Light light = new Light();
    public static Camera camera;
    public static Graphics target;
    public static boolean perspective;
    public static int near, far;

    public static final class Light {
        public int r, g, b;

        public void setColor(int r, int g, int b) {
            this.r = r;
            this.g = g;
            this.b = b;
        }
    }

    public static void bind(Graphics g) {
        target = g;
    }

    public static void clear() {
    }

    public static void flush(Graphics g) {
    }

    public static void setCamera(Camera c) {
        camera = c;
    }

    public static void setPerspective(boolean on) {
        perspective = on;
    }

    public static void setNear(int z) {
        near = z;
    }

    public static void setFar(int z) {
        far = z;
    }
}
