package game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PhoneTest {
    @Test
    public void keyReachesTheScreen() {
        Phone.start(Phone.Blank.class.getName());
        Phone.key(Canvas.KEY_NUM5);
        assertEquals(Canvas.KEY_NUM5, Phone.screenField("key"));
    }
}
