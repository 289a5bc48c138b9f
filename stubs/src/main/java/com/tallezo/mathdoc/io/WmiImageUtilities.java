package com.tallezo.mathdoc.io;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiImageUtilities {

    private WmiImageUtilities() {
    }

    /** An opaque RGB image, which every ImageIO writer takes. */
    public static BufferedImage createImageObject(int width, int height) {
        return new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_RGB);
    }

    /** Writes the image as a GIF file; false when that failed. */
    public static boolean exportToGIF(BufferedImage image, String path) {
        try {
            return ImageIO.write(image, "gif", new File(path));
        } catch (IOException e) {
            return false;
        }
    }
}
