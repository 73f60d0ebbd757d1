/*
 * Holds a shared random generator and image loading; init must run before randomInt, and release
 * drops the generator.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class GameUtils {

    private static Random random;

    public static void init() {
        random = new Random();
        FixedMath.init(45);
    }

    public static void release() {
        FixedMath.release();
        random = null;
    }

    public static Image loadImage(String filename) {
        // Any failure, including running out of memory, yields null.
        try {
            return Image.createImage("/" + filename + ".png");
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    public static int randomInt(int bound) {
        return Math.abs(random.nextInt()) % bound;
    }
}
