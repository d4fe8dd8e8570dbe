package app.screen;

/**
 * Stand-in for the renderer's camera (not rebuilt): keeps its near and far
 * planes, field of view and scale, its transform, and the race's view choice.
 */
public final class Camera {

    public final Transform transform = new Transform();
    public int near, far, fov, scale;
    public int view; // race camera: 0..2

    public Camera(int near, int far, int fov, int scale) {
        setup(near, far, fov, scale);
    }

    public void setup(int near, int far, int fov, int scale) {
        this.near = near;
        this.far = far;
        this.fov = fov;
        this.scale = scale;
    }
}
