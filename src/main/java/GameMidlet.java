/*
 * Ties the MIDlet lifecycle to one GameScreen built with the field: the constructor makes it the
 * current displayable, pauseApp forwards to its onPause and destroyApp to its requestExit, while
 * startApp does nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet {
    GameScreen gameScreen = new GameScreen(this);

    public GameMidlet() {
        Display.getDisplay(this).setCurrent(gameScreen);
    }

    protected void startApp() throws MIDletStateChangeException {
    }

    protected void pauseApp() {
        gameScreen.onPause();
    }

    protected void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {
        gameScreen.requestExit();
    }
}
