/*
 * Exports a document as a simple HTML page: format writes the opening tags, walks the model tree
 * depth-first and then closes the page, turning any IOException into a format exception. Text
 * models are written with ampersands and less-than signs escaped, and paragraph models are wrapped
 * in p tags. Each math model is laid out no wider than the static maxWidth, which all instances
 * share, and drawn over a filled background. It is saved as a GIF named from the page and a
 * counter that grows with every getNextImageFile call, then referred to by an img tag.
 */
package com.tallezo.mathdoc.io.html;

import com.tallezo.mathdoc.exception.WmiFormatException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.io.WmiExportFormatter;
import com.tallezo.mathdoc.io.WmiImageUtilities;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiParagraphModel;
import com.tallezo.mathdoc.model.WmiTextModel;
import com.tallezo.mathdoc.model.math.WmiMathModel;
import com.tallezo.mathdoc.util.WmiCancelException;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiMathExportParagraphView;
import com.tallezo.mathdoc.view.WmiParagraphView;
import com.tallezo.mathdoc.view.WmiRenderPath;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiHTMLFormatter extends WmiExportFormatter {

    /** The widest a formula's image may be; wider formulas are scaled down. */
    protected static int maxWidth = 800;

    protected WmiMathDocumentView docView;
    private int imageCount = 0;

    public WmiHTMLFormatter(WmiMathDocumentView docView) {
        this.docView = docView;
    }

    public static void setMaxWidth(int width) {
        maxWidth = width;
    }

    public boolean canSetEncoder() {
        return true;
    }

    protected boolean ignoreHiddenModels() {
        return true;
    }

    protected void preFormat() throws IOException, WmiNoReadAccessException {
        writeBinary("<html><body>\n");
    }

    protected void postFormat() throws IOException {
        writeBinary("</body></html>\n");
    }

    protected int format() throws WmiFormatException, WmiNoReadAccessException {
        try {
            preFormat();
            writeModel(getRootModel());
            postFormat();
        } catch (IOException e) {
            throwFormatException(e);
        }
        return FORMAT_SUCCESS;
    }

    private void writeModel(WmiModel model) throws WmiNoReadAccessException, IOException {
        if (model instanceof WmiMathModel) {
            writeMathModel((WmiMathModel) model);
        } else if (model instanceof WmiTextModel) {
            writeTextModel((WmiTextModel) model);
        } else if (model instanceof WmiCompositeModel) {
            WmiCompositeModel composite = (WmiCompositeModel) model;
            boolean paragraph = model instanceof WmiParagraphModel;
            if (paragraph) {
                writeBinary("<p>");
            }
            for (int i = 0; i < composite.getChildCount(); i++) {
                writeModel(composite.getChild(i));
            }
            if (paragraph) {
                writeBinary("</p>\n");
            }
        }
    }

    /** Lays the formula out in a paragraph view at most maxWidth wide and exports that view. */
    public void writeMathModel(WmiMathModel model) throws WmiNoReadAccessException, IOException {
        WmiMathExportParagraphView paraView = new WmiMathExportParagraphView(model, docView, maxWidth);
        try {
            formatLinebrokenMathView(paraView, getNextImageFile(0).getPath());
        } catch (WmiCancelException e) {
            throw new IOException(e.toString());
        }
    }

    public void writeTextModel(WmiTextModel model) throws WmiNoReadAccessException, IOException {
        writeText(model.getText().replaceAll("&", "&amp;").replaceAll("<", "&lt;"));
    }

    public void writeAttribute(Object key, Object value) throws IOException {
        writeBinary(" " + key + "=\"" + value + "\"");
    }

    /** Draws the paragraph view into a GIF file and refers to it from the page. */
    protected void formatLinebrokenMathView(WmiParagraphView paraView, String filename) throws WmiCancelException, WmiNoReadAccessException {
        BufferedImage image = WmiImageUtilities.createImageObject(paraView.getWidth(), paraView.getHeight());
        Graphics2D g = image.createGraphics();
        g.setColor(docView.getColor(0));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        WmiRenderPath path = new WmiRenderPath(docView);
        path.push(-paraView.getHorizontalOffset(), -paraView.getVerticalOffset());
        paraView.draw(g, path, new Rectangle(image.getWidth(), image.getHeight()));
        g.dispose();
        if (!WmiImageUtilities.exportToGIF(image, filename)) {
            throw new WmiCancelException();
        }
        try {
            writeBinary("<img src=\"" + new File(filename).getName() + "\"/>");
        } catch (IOException e) {
            throw new WmiCancelException();
        }
    }

    /** The file for the next image: beside the page, named after it, with the extension's index. */
    protected File getNextImageFile(int extension) {
        String page = getFilename();
        String base = (page != null) ? page.replaceFirst("\\.[^.\\\\/]*$", "") : new File(System.getProperty("java.io.tmpdir"), "math").getPath();
        imageCount++;
        return new File(base + "_" + imageCount + ((extension == 1) ? ".jpg" : ".gif"));
    }
}
