package game;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * A phone for tests: starts a MIDlet in MicroEmulator's Headless in this JVM, sends keys to its
 * current screen and reads the screen's fields.
 */
public final class Phone {
    /** Starts the MIDlet afresh, with an empty record store in memory; startApp has run on return. */
    public static MIDlet start(String midletClass) {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", midletClass});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet == null || !midlet.getClass().getName().equals(midletClass))
            throw new IllegalStateException("MIDlet not started: " + midletClass);
        return midlet;
    }

    public static Display display() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet());
    }

    /** The screen shown, after the events sent so far are handled. */
    public static Displayable current() {
        sync();
        return display().getCurrent();
    }

    /** Presses and releases keyCode, as Canvas gets it (Canvas.KEY_NUM5, soft keys -6/-7, getKeyCode(Canvas.FIRE)). */
    public static void key(int keyCode) {
        display();
        DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
        access.keyPressed(keyCode);
        sync();
        access.keyReleased(keyCode);
        sync();
    }

    /** Waits until the display's event thread has handled every event sent before. */
    public static void sync() {
        CountDownLatch done = new CountDownLatch(1);
        display().callSerially(done::countDown);
        try {
            if (!done.await(10, TimeUnit.SECONDS))
                throw new IllegalStateException("event thread busy");
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The field name of o (or of its superclasses), private or static alike. */
    public static Object field(Object o, String name) {
        try {
            return declaredField(o, name).get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets the field name of o (or of its superclasses) to value, for setting up a state quickly. */
    public static void set(Object o, String name, Object value) {
        try {
            declaredField(o, name).set(o, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field declaredField(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + o.getClass());
    }

    /** The field name of the current screen. */
    public static Object screenField(String name) {
        return field(current(), name);
    }

    /** A MIDlet that shows nothing, for the tests of the support classes. */
    public static class Blank extends MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }
}
