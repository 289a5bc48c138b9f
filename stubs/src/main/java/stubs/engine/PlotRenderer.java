package stubs.engine;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the outside math engine (Maple), which cannot be had here: draws the graph of a
 * function of one variable, sampled at evenly spaced points, as a small image with axes.
 */
final class PlotRenderer {

    static final int DEFAULT_WIDTH = 320;
    static final int DEFAULT_HEIGHT = 240;
    private static final int MAX_SIZE = 1600;
    private static final int MARGIN = 10;

    private PlotRenderer() {
    }

    /**
     * @return the ImageIO format for a plot driver name, or null if the stand-in cannot write it
     */
    static String format(String driver) {
        String d = driver.toLowerCase();
        if (d.equals("gif") || d.equals("png") || d.equals("bmp")) {
            return d;
        }
        if (d.equals("jpeg") || d.equals("jpg")) {
            return "jpeg";
        }
        return null;
    }

    /** reads "width=..." or "height=..." from a plot options text */
    static int option(String options, String name, int def) {
        if (options != null) {
            Matcher m = Pattern.compile(name + "\\s*=\\s*(\\d+)").matcher(options);
            if (m.find()) {
                int v = Integer.parseInt(m.group(1));
                return (v < 10) ? 10 : Math.min(v, MAX_SIZE);
            }
        }
        return def;
    }

    /**
     * @param ys the function values at evenly spaced points from the left to the right end;
     *           NaN where the function is undefined
     * @return the image, encoded in the given ImageIO format
     */
    static byte[] render(double[] ys, int width, int height, String format) throws IOException {
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (double y : ys) {
            if (!Double.isNaN(y) && !Double.isInfinite(y)) {
                min = Math.min(min, y);
                max = Math.max(max, y);
            }
        }
        if (min > max) {
            min = -1;
            max = 1;
        } else if (max - min < 1e-12) {
            min -= 1;
            max += 1;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);
            double plotHeight = height - 2 * MARGIN;
            double plotWidth = width - 2 * MARGIN;
            g.setColor(Color.BLACK);
            if (min <= 0 && max >= 0) {
                int y0 = (int) Math.round(MARGIN + plotHeight * max / (max - min));
                g.drawLine(MARGIN, y0, width - MARGIN, y0);
            }
            g.drawLine(MARGIN, MARGIN, MARGIN, height - MARGIN);
            g.setColor(Color.RED);
            g.setStroke(new BasicStroke(2f));
            int lastX = -1;
            int lastY = -1;
            for (int i = 0; i < ys.length; i++) {
                double y = ys[i];
                if (Double.isNaN(y) || Double.isInfinite(y)) {
                    lastX = -1;
                    continue;
                }
                int px = (int) Math.round(MARGIN + plotWidth * i / Math.max(1, ys.length - 1));
                int py = (int) Math.round(MARGIN + plotHeight * (max - y) / (max - min));
                if (lastX >= 0) {
                    g.drawLine(lastX, lastY, px, py);
                }
                lastX = px;
                lastY = py;
            }
        } finally {
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(image, format, out)) {
            throw new IOException("no image writer for " + format);
        }
        return out.toByteArray();
    }
}
