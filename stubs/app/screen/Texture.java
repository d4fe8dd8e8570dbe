package app.screen;

/** Stand-in for the renderer's texture (not rebuilt): holds its image bytes. */
public final class Texture {

    public final byte[] data;
    public final boolean filtered;

    public Texture(byte[] data, boolean filtered) {
        this.data = data;
        this.filtered = filtered;
    }
}
