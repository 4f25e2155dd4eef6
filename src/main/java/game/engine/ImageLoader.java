package game.engine;

import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Loads images from the program's resources, and gives the game its random numbers.
 */
public class ImageLoader {
    private static final Random generator = new Random();

    /**
     * The image at path, or null where it cannot be read.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A random number from 0 to n - 1.
     */
    public static int random(int n) {
        return (generator.nextInt() >>> 1) % n;
    }
}
