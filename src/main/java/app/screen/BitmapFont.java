package app.screen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's text drawing. Its glyph art is missing, so it draws with the
 * phone's own font. Anchors and aligns are Graphics bits: 1 HCENTER,
 * 2 VCENTER, 4 LEFT, 8 RIGHT, 16 TOP.
 */
public final class BitmapFont {

    public int height;
    public int lineSpacing = 1;
    private final Font face;

    public BitmapFont(int style) {
        face = Font.getFont(Font.FACE_PROPORTIONAL, style, Font.SIZE_SMALL);
        height = face.getHeight();
    }

    /** Splits text into lines of at most width pixels: {start, length} each. */
    public short[][] wrap(char[] chars, int width) {
        short[][] lines = new short[chars.length + 1][];
        int count = 0;
        int start = 0;
        while (start < chars.length || count == 0) {
            int end = start;
            int lastSpace = -1;
            while (end < chars.length && face.charsWidth(chars, start, end - start + 1) <= width) {
                if (chars[end] == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            if (end < chars.length && lastSpace > start) {
                end = lastSpace;
            } else if (end == start && end < chars.length) {
                end++;
            }
            lines[count++] = new short[] {(short) start, (short) (end - start)};
            start = end;
            while (start < chars.length && chars[start] == ' ') {
                start++;
            }
        }
        short[][] result = new short[count][];
        System.arraycopy(lines, 0, result, 0, count);
        return result;
    }

    public void draw(Graphics g, char[] chars, int x, int y, int anchor) {
        g.setClip(0, 0, 128, 128);
        g.setFont(face);
        g.setColor(0xFFFFFF);
        if ((anchor & 2) != 0) {
            y -= height >> 1;
        }
        g.drawChars(chars, 0, chars.length, x, y, (anchor & 13) == 0 ? Graphics.TOP | Graphics.LEFT : (anchor & 13) | Graphics.TOP);
    }

    /** Wraps text into the box and draws it, aligned within the box. */
    public void drawBox(Graphics g, char[] chars, int x, int y, int w, int h, int align) {
        short[][] lines = wrap(chars, w);
        g.setClip(0, 0, 128, 128);
        if ((align & 2) != 0) {
            y += h - (lines.length * (height + lineSpacing) - lineSpacing) >> 1;
        }
        drawLines(g, chars, lines, x, y, w, align, 0, lines.length);
    }

    /** Draws count wrapped lines from firstLine on, one under the other from y, within the caller's clip. */
    public void drawLines(Graphics g, char[] chars, short[][] lines, int x, int y, int w, int align, int firstLine, int count) {
        g.setFont(face);
        g.setColor(0xFFFFFF);
        for (int i = firstLine; i < firstLine + count && i < lines.length; i++) {
            if ((align & 1) != 0) {
                g.drawChars(chars, lines[i][0], lines[i][1], x + (w >> 1), y, Graphics.TOP | Graphics.HCENTER);
            } else if ((align & 8) != 0) {
                g.drawChars(chars, lines[i][0], lines[i][1], x + w, y, Graphics.TOP | Graphics.RIGHT);
            } else {
                g.drawChars(chars, lines[i][0], lines[i][1], x, y, Graphics.TOP | Graphics.LEFT);
            }
            y += height + lineSpacing;
        }
    }
}
