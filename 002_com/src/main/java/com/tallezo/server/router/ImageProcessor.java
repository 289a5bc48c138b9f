package com.tallezo.server.router;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes the plots a remote engine sends back, either as ready image bytes or as an image, into
 * their cache files.
 */
public class ImageProcessor {

    /**
     * Writes the image bytes unchanged into the file.
     */
    public static void bytesToFile(byte[] bytes, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    /**
     * Writes the image into the file in the format the plot driver names ("gif", "png", "jpeg",
     * "bmp").
     *
     * @throws IOException if the driver names no format the JDK can write
     */
    public void imageToFile(Image image, File file, String plotDriver) throws IOException {
        String format = (plotDriver == null) ? "gif" : plotDriver.toLowerCase();
        if (format.equals("jpg")) {
            format = "jpeg";
        }
        BufferedImage buffered = toBufferedImage(image, !format.equals("png") && !format.equals("gif"));
        if (!ImageIO.write(buffered, format, file)) {
            throw new IOException("No image writer for plot driver " + plotDriver);
        }
    }

    /**
     * Draws the image into a buffered image; formats without transparency get an RGB one.
     */
    private BufferedImage toBufferedImage(Image image, boolean opaque) throws IOException {
        int type = opaque ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
        if (image instanceof BufferedImage && ((BufferedImage) image).getType() == type) {
            return (BufferedImage) image;
        }
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        if (width <= 0 || height <= 0) {
            throw new IOException("The plot image is not loaded.");
        }
        BufferedImage buffered = new BufferedImage(width, height, type);
        Graphics2D g = buffered.createGraphics();
        try {
            if (opaque) {
                g.setColor(java.awt.Color.WHITE);
                g.fillRect(0, 0, width, height);
            }
            g.drawImage(image, 0, 0, null);
        } finally {
            g.dispose();
        }
        return buffered;
    }
}
