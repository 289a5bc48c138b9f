package mml;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

public class GraphicRendererTest {

    /**
     * The GIF shows as many dark pixels (over white) as the PNG of the same formula.
     */
    @Test
    public void gifKeepsTheFormula() throws Exception {
        // a cache folder of its own, so no image of an earlier run is read back
        System.setProperty("IMAGE_CACHE_DIR", Files.createTempDirectory("mml").toString());
        String mml = "<math><mo>&Integral;</mo><mi>x</mi><mi>d</mi><mi>x</mi></math>";
        int gif = dark(GraphicRenderer.getInstance().renderFile(mml, null));
        int png = dark(GraphicRenderer.getInstance().renderFile(mml, "png"));
        assertTrue("GIF " + gif + ", PNG " + png, png > 20 && gif >= png * 9 / 10);
    }

    private static int dark(File file) throws Exception {
        BufferedImage image = ImageIO.read(file);
        int dark = 0;
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++) {
                int p = image.getRGB(x, y), alpha = p >>> 24;
                if (((p >> 8 & 0xff) * alpha + 255 * (255 - alpha)) / 255 < 128)
                    dark++;
            }
        return dark;
    }
}
