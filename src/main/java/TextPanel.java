import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text drawn with a bitmap font: an image strip of equal cells, one for each character of
 * CHARACTERS in that order. A panel wraps a text into lines and draws them centred on itself.
 */
final class TextPanel {
    /** The font strip's characters in cell order. A space, or any other character, is a blank cell. */
    static final String CHARACTERS = "!\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~";
    int width;
    int height;
    Vector lines = new Vector();

    TextPanel(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Wraps the text at spaces into lines of at most maxChars characters; a longer word stands on
     * a line of its own.
     */
    final void setText(String text, int maxChars) {
        lines.removeAllElements();
        StringBuffer line = new StringBuffer();
        int start = 0;
        // The test uses <= so that the text after the last space is read as a word. start then
        // passes the length, and the loop ends.
        while (start <= text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            start = end + 1;
            // Leading, trailing or repeated spaces give empty words, which are skipped, so lines
            // hold single spaces and never start or end with one.
            if (word.length() == 0) {
                continue;
            }
            // The 1 counts the joining space. With maxChars 10, "abcd efgh" is 9 characters, and
            // adding "ij" would make 12, so "ij" starts a new line.
            if (line.length() > 0 && line.length() + 1 + word.length() > maxChars) {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
        }
        // Empty text, or text of only spaces, gives no lines.
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
    }

    /** Draws the lines centred on the panel from top, lineHeight apart, while they fit on it. */
    final void draw(Graphics graphics, int top, int lineHeight, Image font) {
        // A line is drawn only if its top is inside the panel, and it may still run past the
        // bottom.
        for (int i = 0; i < lines.size() && top + i * lineHeight < height; i++) {
            drawString(graphics, (String) lines.elementAt(i), width / 2, top + i * lineHeight, font);
        }
    }

    /** Draws one line centred on centreX, cell by cell through the clip, which it then restores. */
    static void drawString(Graphics graphics, String text, int centreX, int top, Image font) {
        // CHARACTERS holds the 94 characters from '!' to '~', so a strip 564 pixels wide has cells
        // 6 pixels wide.
        int cellWidth = font.getWidth() / CHARACTERS.length();
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Five characters in 6-pixel cells, centred on 30, start at x = 15.
        int x = centreX - text.length() * cellWidth / 2;
        for (int i = 0; i < text.length(); i++) {
            int cell = CHARACTERS.indexOf(text.charAt(i));
            if (cell >= 0) {
                // The clip is narrowed to the cell and then intersected with the caller's clip, so
                // nothing is drawn outside either.
                graphics.setClip(x, top, cellWidth, font.getHeight());
                graphics.clipRect(clipX, clipY, clipWidth, clipHeight);
                // The strip is shifted left so that the wanted cell lands at x.
                graphics.drawImage(font, x - cell * cellWidth, top, Graphics.TOP | Graphics.LEFT);
            }
            // A character not in the strip still takes a cell's width, as a blank.
            x += cellWidth;
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
