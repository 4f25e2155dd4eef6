/*
 * Checks the text page in two ways: it reads the wrapped lines and the layout array from the
 * screen, then presses keys and compares repainted pixels. The test keeps a reference to the
 * layout array, so layout[11] read after the keys is the live scroll offset.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import game.Phone;
import game.Play;
import game.ui.GameLoopCanvas;

/**
 * The text page (menu entry 4, state 3): the wrapped textLines[2] is drawn, UP/DOWN scroll it
 * within its length, FIRE or a soft key returns to the menu.
 */
public class TextPageTest {
    /** The text area as the screen shows it now. */
    static int[] textArea() {
        // Paints the canvas into an off-screen image, so the pixels do not depend on the
        // emulator's display.
        Image img = Image.createImage(240, 320);
        ((GameLoopCanvas) Phone.current()).paint(img.getGraphics());
        int[] rgb = new int[200 * 240];
        // Copies a 200-wide, 240-high block at x 20, y 40; each row takes 200 entries.
        img.getRGB(rgb, 0, 200, 20, 40, 200, 240);
        return rgb;
    }

    static boolean hasText(int[] area) {
        // Alpha is masked off, so only pure white RGB counts as text.
        for (int p : area)
            if ((p & 0xFFFFFF) == 0xFFFFFF)
                return true;
        return false;
    }

    @Test
    public void wrappedTextScrollsWithinItsLength() {
        Play.startToMenu();
        String[] lines = ((String[][]) Phone.field(Phone.screenField("sprites"), "textLines"))[2];
        Font font = (Font) Phone.screenField("font");
        // Every line fits within 200 pixels, the width of the block that textArea reads.
        for (String line : lines)
            assertTrue(line, font.stringWidth(line) <= 200);
        assertTrue("the long line is wrapped", lines[4].startsWith("This line") && lines[5].length() > 0
                && !lines[5].startsWith("Line"));
        int[] layout = (int[]) Phone.screenField("textPageLayout");
        // For example, with 12 lines and layout[10] at 8, the last offset is 4.
        int last = lines.length - layout[10];   // the last offset: the last line at the bottom
        assertTrue(last > 0);

        Play.pickMenuEntry(4, Canvas.KEY_NUM5);
        assertEquals(3, Play.intField("state"));
        int[] top = textArea();
        assertTrue("text drawn", hasText(top));
        // Two extra presses check that scrolling stops at the last offset; the UP presses below
        // check that it stops at 0.
        Play.keys(Play.DOWN, last + 2);
        assertEquals(last, layout[11]);
        int[] bottom = textArea();
        assertTrue(hasText(bottom));
        assertFalse("scrolled", java.util.Arrays.equals(top, bottom));
        Play.keys(Play.UP, last + 2);
        assertEquals(0, layout[11]);
        Phone.key(Play.FIRE);
        assertEquals(1, Play.intField("state"));

        Play.pickMenuEntry(4, Play.FIRE);
        assertEquals(3, Play.intField("state"));
        Phone.key(Play.SOFT_LEFT);
        assertEquals(1, Play.intField("state"));
    }
}
