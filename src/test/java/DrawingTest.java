/*
 * Checks text wrapping, clipped bitmap-font drawing and the sky gradient, each on a newly booted
 * Phone whose game supplies the text panel and font. Drawn results are read back pixel by pixel
 * from off-screen images.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The text and sky drawing that every screen and level rests on. */
public class DrawingTest {

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so pixels compare as plain 0xRRGGBB values.
        return rgb[0] & 0xffffff;
    }

    @Test
    public void storyTextWrapsAtSpacesWithinTheLineLength() throws Exception {
        Phone phone = new Phone();
        Phone.await("the story's first page", () -> phone.game.screen == 0 && phone.game.score == 1);
        Thread.sleep(200);
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < phone.game.textPanel.lines.size(); i++) {
            String line = (String) phone.game.textPanel.lines.elementAt(i);
            // setText joins only non-empty words with single spaces, so no line may start or end
            // with one.
            assertTrue(line, line.length() <= 25 && !line.startsWith(" ") && !line.endsWith(" "));
            joined.append(i > 0 ? " " : "").append(line);
        }
        assertTrue(joined.toString(), joined.toString().startsWith("Master Lin, the eighteenth in the line of Lin masters has"));
        assertTrue(joined.toString().endsWith("hoping to learn the ancient"));
        // Rejoined with single spaces, the lines give back the page's text; a double space would
        // mean an empty word got through.
        assertTrue(joined.indexOf("  ") < 0);
    }

    @Test
    public void textDrawsInsideTheClipAndLeavesItAsFound() throws Exception {
        Phone phone = new Phone();
        Image image = Image.createImage(60, 20);
        Graphics graphics = image.getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, 60, 20);
        // Only 33 of the 60 columns may be drawn, so any text past x 33 must leave the black fill
        // as it is.
        graphics.setClip(0, 0, 33, 20);
        TextPanel.drawString(graphics, "A B C", 30, 5, phone.game.highlightFont);
        // drawString narrows the clip to each cell, so an unchanged width shows the caller's clip
        // was put back.
        assertEquals(33, graphics.getClipWidth());
        assertEquals(0xffc800, pixel(image, 17, 6));
        assertEquals("the space", 0, pixel(image, 23, 6));
        assertEquals("C, outside the clip", 0, pixel(image, 40, 6));
    }

    @Test
    public void theSkyBlendsFromTheTopColourToTheBottomColour() throws Exception {
        Phone phone = new Phone();
        Image image = Image.createImage(10, 100);
        ScrollingBackground sky = new ScrollingBackground(phone.game);
        sky.setSize(10, 100);
        sky.draw(image.getGraphics(), 0, 0, 10, 100, 0x0000ff, 0xff0000, sky.offset);
        assertEquals(0x0000ff, pixel(image, 5, 0));
        // Row 50 of 100: red is 255*50/100 = 127 (0x7f), and blue is 255 + (-255*50)/100 = 128
        // (0x80), because Java division truncates toward zero.
        assertEquals(0x7f0080, pixel(image, 5, 50));
        assertEquals(0xfc0003, pixel(image, 5, 99));
    }
}
