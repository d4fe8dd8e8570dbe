package app.screen;

/**
 * A circuit: a grid of width x depth cells and the lap through it, given in a
 * circuit file as "width depth" on the first line and the lap's moves (R, L,
 * U, D, one cell each) on the second.
 */
public final class Track {

    public static final int CELL = 500;   // race distance of one cell
    public static final int SIZE = 33100; // size of one cell in the 3D world

    public int width;
    public int depth;
    public char[] moves = new char[0];

    public void load(byte[] data) {
        String text = new String(data).trim();
        int line = text.indexOf('\n');
        String head = text.substring(0, line).trim();
        width = Integer.parseInt(head.substring(0, head.indexOf(' ')));
        depth = Integer.parseInt(head.substring(head.indexOf(' ') + 1).trim());
        moves = text.substring(line + 1).trim().toCharArray();
    }

    public int lapLength() {
        return moves.length * CELL;
    }

    /** True when the cell at this race distance turns the lap. */
    public boolean isCorner(int distance) {
        int i = distance / CELL % moves.length;
        return moves[i] != moves[(i + 1) % moves.length];
    }

    /** Draws the race's cars where they stand on the lap. */
    public void render() {
        for (int c = 0; GameState.cars != null && c < GameState.cars.length; c++) {
            Model model = GameState.cars[c].model;
            if (model == null) {
                continue;
            }
            int x = 0, z = 0;
            int cells = GameState.cars[c].distance / CELL % moves.length;
            for (int i = 0; i < cells; i++) {
                x += moves[i] == 'R' ? 1 : moves[i] == 'L' ? -1 : 0;
                z += moves[i] == 'D' ? 1 : moves[i] == 'U' ? -1 : 0;
            }
            model.transform.identity();
            model.transform.translate(x * SIZE, 0, z * SIZE);
            model.render();
        }
    }
}
