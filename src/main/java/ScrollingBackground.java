import javax.microedition.lcdui.Graphics;

/**
 * A sky drawn as a vertical gradient between two colours over the height given to setSize();
 * `offset` is how many of the gradient's rows have scrolled up past the top of the band.
 */
final class ScrollingBackground {
    int height;
    int offset;

    ScrollingBackground(Game game) {
    }

    /** Sets the gradient's span; only the height matters to a vertical gradient. */
    final void setSize(int width, int height) {
        this.height = height;
    }

    /**
     * Fills the band from (x, y), one row at a time, with the gradient's colour for that row plus
     * offset: topColour at 0, bottomColour at the height given to setSize().
     */
    final void draw(Graphics graphics, int x, int y, int width, int height, int topColour, int bottomColour, int offset) {
        for (int row = 0; row < height; row++) {
            // The offset argument, not the field, shifts the gradient.
            int step = row + offset;
            graphics.setColor(blend(topColour >> 16 & 0xff, bottomColour >> 16 & 0xff, step),
                    blend(topColour >> 8 & 0xff, bottomColour >> 8 & 0xff, step),
                    blend(topColour & 0xff, bottomColour & 0xff, step));
            graphics.fillRect(x, y + row, width, 1);
        }
    }

    private int blend(int top, int bottom, int step) {
        // setSize() must come first, because with a height of 0 this division throws. For example,
        // top 0, bottom 255, height 100 and step 50 give 127, since integer division truncates.
        return top + (bottom - top) * step / this.height;
    }
}
