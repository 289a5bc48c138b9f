/*
 * Runs the MathMLViewer applet without a browser. Command-line values fill a map, an AppletStub
 * answers getParameter from that map, and the frame hosts the applet, which gets init and start
 * before the frame is shown. With a third argument, the frame's screen area is saved as a PNG and
 * the JVM exits.
 */
import com.tallezo.applets.MathMLViewer;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JFrame;

/** Does the applet host's part: a frame holding MathMLViewer with its parameters. */
public class MathMLViewerExample {
    public static void main(String[] args) throws Exception {
        final Map<String, String> params = new HashMap<>();
        // Defaults to MathML Presentation input and the quadratic formula markup below.
        params.put("INPUT_TYPE", args.length > 0 ? args[0] : "MathML Presentation");
        params.put("VALUE", args.length > 1 ? args[1]
            : "<math><mrow><mi>x</mi><mo>=</mo><mfrac><mrow><mo>-</mo><mi>b</mi><mo>&PlusMinus;</mo>"
            + "<msqrt><msup><mi>b</mi><mn>2</mn></msup><mo>-</mo><mn>4</mn><mi>a</mi><mi>c</mi></msqrt></mrow>"
            + "<mrow><mn>2</mn><mi>a</mi></mrow></mfrac></mrow></math>");
        MathMLViewer applet = new MathMLViewer();
        // The stub is set before init so init can read its parameters. Names missing from the map
        // give null, and resize requests are ignored, so the frame keeps its size.
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public String getParameter(String name) { return params.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int w, int h) { }
        });
        JFrame frame = new JFrame("MathMLViewer");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(applet);
        frame.setSize(420, 160);
        applet.init();
        applet.start();
        frame.setVisible(true);
        if (args.length > 2) { // capture the frame to a PNG file, then quit
            // Gives the applet two seconds to paint before the capture.
            Thread.sleep(2000);
            // Captures the screen under the frame's bounds, so anything covering the frame is
            // captured too.
            java.awt.image.BufferedImage shot = new java.awt.Robot().createScreenCapture(frame.getBounds());
            javax.imageio.ImageIO.write(shot, "png", new java.io.File(args[2]));
            System.exit(0);
        }
    }
}
