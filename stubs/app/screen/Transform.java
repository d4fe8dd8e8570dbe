package app.screen;

/** Stand-in for the renderer's transform (not rebuilt): keeps the translation it was given. */
public final class Transform {

    public int x, y, z;

    public void identity() {
        x = y = z = 0;
    }

    public void translate(int dx, int dy, int dz) {
        x += dx;
        y += dy;
        z += dz;
    }

    public void rotate(int ax, int ay, int az, int angle) {
    }

    public void lookAt(int ex, int ey, int ez, int tx, int ty, int tz, int ux, int uy, int uz) {
        x = ex;
        y = ey;
        z = ez;
    }
}
