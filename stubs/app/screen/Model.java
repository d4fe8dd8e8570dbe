package app.screen;

/** Stand-in for the renderer's model (not rebuilt): holds its data and transform, draws nothing. */
public final class Model {

    public final Transform transform = new Transform();
    public final byte[] data;
    public final Texture[] textures;

    public Model(byte[] data, Object owner, Texture[] textures) {
        this.data = data;
        this.textures = textures;
    }

    public void render() {
    }
}
