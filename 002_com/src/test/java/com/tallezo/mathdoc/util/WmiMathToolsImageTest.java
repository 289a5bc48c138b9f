/*
 * Renders MathML to images with WmiMathTools and checks their width and that something was drawn.
 * hasInk scans the pixels and reports whether any of them is not pure white, ignoring alpha, so a
 * blank image fails every test.
 */
package com.tallezo.mathdoc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * WmiMathTools draws MathML into an image no wider than the width limit (plus its 3-pixel
 * padding on each side). Runs headless.
 */
public class WmiMathToolsImageTest {

    /**
     * A long sum ending in a fraction, long enough that the 120 and 150 pixel limits used below
     * are expected to cut its width.
     */
    private static final String LONG = "<math><mrow><mi>a</mi><mo>+</mo><mi>b</mi><mo>+</mo><mi>c</mi><mo>+</mo>"
        + "<mi>d</mi><mo>+</mo><mi>e</mi><mo>+</mo><mi>f</mi><mo>+</mo><mi>g</mi><mo>+</mo><mi>h</mi>"
        + "<mo>+</mo><mi>i</mi><mo>+</mo><mi>j</mi><mo>+</mo><mi>k</mi><mo>=</mo><mfrac><mn>1</mn><mn>2</mn></mfrac></mrow></math>";

    @BeforeClass
    public static void headless() {
        System.setProperty("java.awt.headless", "true");
    }

    private static boolean hasInk(BufferedImage image) {
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // Masking with 0xFFFFFF drops the alpha bits so only the RGB value is compared
                // with white.
                if ((image.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void imageKeepsToTheWidthLimit() throws Exception {
        BufferedImage image = WmiMathTools.convertMathMLToImage(LONG, 120);
        assertNotNull(image);
        // A limit of 120 gives an image exactly 126 wide: the limit plus 3 pixels on each side.
        assertEquals(120 + 6, image.getWidth());
        assertTrue(hasInk(image));
    }

    @Test
    public void narrowFormulaKeepsItsWidth() throws Exception {
        BufferedImage image = WmiMathTools.convertMathMLToImage("<math><mi>x</mi></math>", 400);
        // A single letter stays under the 400 limit, so the limit caps the width rather than
        // fixing it.
        assertTrue(image.getWidth() < 400);
        assertTrue(hasInk(image));
    }

    @Test
    public void writesGifFile() throws Exception {
        File file = File.createTempFile("mathtools", ".gif");
        file.deleteOnExit();
        assertTrue(WmiMathTools.convertMathMLToGIF(LONG, 150, file.getPath()));
        assertTrue(file.length() > 0);
        BufferedImage image = ImageIO.read(file);
        // Reading the file back checks that the GIF keeps the same 150 + 6 = 156 width as the
        // in-memory image.
        assertEquals(150 + 6, image.getWidth());
        assertTrue(hasInk(image));
    }
}
