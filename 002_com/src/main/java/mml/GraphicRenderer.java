package mml;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

import net.sourceforge.jeuclid.LayoutContext;
import net.sourceforge.jeuclid.MathMLParserSupport;
import net.sourceforge.jeuclid.context.LayoutContextImpl;
import net.sourceforge.jeuclid.context.Parameter;
import net.sourceforge.jeuclid.converter.Converter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;

/**
 * Draws MathML as an image through JEuclid. The image is kept as a CachedImage file, so equal
 * MathML in the same format is drawn once. The image is handed to pages inline, as a data: URI,
 * so it needs no folder served by the web server.
 */
public class GraphicRenderer {

    private static final Log log = LogFactory.getLog(GraphicRenderer.class);

    /** What renderURI gives for MathML that cannot be drawn. */
    public static final String BROKEN_MML = "brokenMML";

    private static final String DEFAULT_FORMAT = "gif";

    /**
     * Named MathML entities (&amp;Integral; ...) are only defined by the MathML DTD, which
     * JEuclid resolves from its own copy.
     */
    private static final String DOCTYPE =
        "<!DOCTYPE math PUBLIC \"-//W3C//DTD MathML 2.0//EN\" \"http://www.w3.org/Math/DTD/mathml2/mathml2.dtd\">";

    private static final GraphicRenderer instance = new GraphicRenderer();

    public static GraphicRenderer getInstance() {
        return instance;
    }

    private GraphicRenderer() {
    }

    /**
     * @return an HTML img element showing the MathML as a GIF image
     * @throws IOException if the MathML cannot be parsed or drawn
     */
    public String render(String mml) throws IOException {
        return render(mml, null);
    }

    /**
     * @param format the image format ("gif", "png"); null for GIF
     * @return an HTML img element showing the MathML
     * @throws IOException if the MathML cannot be parsed or drawn
     */
    public String render(String mml, String format) throws IOException {
        String uri = toDataURI(renderFile(mml, format), format);
        return "<img src=\"" + uri + "\" alt=\"\" style=\"vertical-align: middle\">";
    }

    /**
     * @return the URI of the GIF image of the MathML, or a text containing "brokenMML" when it
     *         cannot be drawn
     */
    public String renderURI(String mml) {
        try {
            return toDataURI(renderFile(mml, null), null);
        } catch (IOException e) {
            log.warn("Cannot render MathML: " + e.getMessage());
            return BROKEN_MML;
        }
    }

    /**
     * Draws the MathML into its cache file, unless the file is already there.
     */
    public File renderFile(String mml, String format) throws IOException {
        if (mml == null || mml.trim().length() == 0) {
            throw new IOException("no MathML given");
        }
        String fmt = (format == null) ? DEFAULT_FORMAT : format.toLowerCase();
        File file = new CachedImage(mml, fmt).getFile();
        synchronized (file.getAbsolutePath().intern()) {
            if (file.isFile() && file.length() > 0) {
                return file;
            }
            try {
                Document doc = MathMLParserSupport.parseString(withDoctype(mml.trim()));
                LayoutContext context = LayoutContextImpl.getDefaultLayoutContext();
                if (fmt.equals("gif")) {
                    // GIF has no partial transparency: anti-aliased glyphs drawn over a transparent
                    // background would be dropped, so they are drawn on white
                    context = new LayoutContextImpl(context).setParameter(Parameter.MATHBACKGROUND, Color.WHITE);
                }
                if (Converter.getInstance().convert(doc, file, "image/" + fmt, context) == null) {
                    throw new IOException("no image writer for " + fmt);
                }
            } catch (IOException e) {
                file.delete();
                throw e;
            } catch (Exception e) {
                file.delete();
                throw new IOException(e.getMessage(), e);
            }
        }
        return file;
    }

    private static String withDoctype(String mml) {
        if (mml.indexOf("<!DOCTYPE") != -1) {
            return mml;
        }
        if (mml.startsWith("<?xml")) {
            int end = mml.indexOf("?>");
            if (end != -1) {
                return mml.substring(0, end + 2) + DOCTYPE + mml.substring(end + 2);
            }
        }
        return DOCTYPE + mml;
    }

    private static String toDataURI(File file, String format) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[4096];
            int k;
            while ((k = in.read(buf)) != -1) {
                bytes.write(buf, 0, k);
            }
        } finally {
            in.close();
        }
        String fmt = (format == null) ? DEFAULT_FORMAT : format.toLowerCase();
        return "data:image/" + fmt + ";base64," + java.util.Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
}
