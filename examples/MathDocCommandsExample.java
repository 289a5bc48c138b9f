import com.tallezo.mathdoc.controller.format.WmiFormatMathRationalBevelCommand;
import com.tallezo.mathdoc.controller.insert.WmiInsertTableRowCommand;
import com.tallezo.mathdoc.io.mathml.WmiMathMLImportParser;
import com.tallezo.mathdoc.io.mathml.export.WmiMathMLPresentationFormatter;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiModelPosition;
import com.tallezo.mathdoc.model.WmiModelSearcher;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiMathMLEditorDocumentView;

import java.awt.event.ActionEvent;
import java.io.FileWriter;
import java.io.StringReader;
import javax.swing.JFrame;

/**
 * Opens a MathML formula in the editor document view and runs a format command (the fraction
 * bevelled) and an insert command (a table row under the first identifier) on it. Arguments:
 * [screenshot.png out.mml [MathML]]: with them it saves the screenshot and the document's MathML
 * and quits.
 */
public class MathDocCommandsExample {
    public static void main(String[] args) throws Exception {
        String mathML = args.length > 2 ? args[2]
            : "<math><mrow><mi>x</mi><mo>+</mo><mfrac><mn>1</mn><mn>2</mn></mfrac></mrow></math>";
        WmiMathMLEditorDocumentView view = new WmiMathMLEditorDocumentView();
        WmiMathDocumentView.setActiveDocumentView(view);
        WmiMathDocumentModel doc = (WmiMathDocumentModel) view.getModel();
        WmiModelLock.writeLock(doc, true);
        try {
            new WmiMathMLImportParser().parse(new StringReader(WmiMathMLImportParser.formatInput(mathML, null, 0)), doc, 0);
            doc.update(null);
        } finally {
            WmiModelLock.writeUnlock(doc);
        }
        JFrame frame = new JFrame("Mathdoc commands");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(view);
        frame.setSize(420, 200);
        frame.setVisible(true);

        // format: with the marker in the fraction, the command toggles its bevelled attribute
        WmiCompositeModel fraction = (WmiCompositeModel) first(doc, WmiModelTag.MATH_FRAC);
        view.updatePosition(new WmiModelPosition(fraction.getChild(0), 0), 1);
        new WmiFormatMathRationalBevelCommand().actionPerformed(new ActionEvent(view, ActionEvent.ACTION_PERFORMED, null));
        // insert: with the marker after the identifier, it goes into a table over an empty row
        view.updatePosition(new WmiModelPosition(first(doc, WmiModelTag.MATH_IDENTIFIER), 1), 1);
        new WmiInsertTableRowCommand().actionPerformed(new ActionEvent(view, ActionEvent.ACTION_PERFORMED, null));

        if (args.length > 1) { // capture the frame to a PNG file, write the MathML, then quit
            Thread.sleep(2000);
            java.awt.image.BufferedImage shot = new java.awt.Robot().createScreenCapture(frame.getBounds());
            javax.imageio.ImageIO.write(shot, "png", new java.io.File(args[0]));
            WmiModelLock.readLock(doc, true);
            try (FileWriter out = new FileWriter(args[1])) {
                new WmiMathMLPresentationFormatter(view).format(out, doc);
            } finally {
                WmiModelLock.readUnlock(doc);
            }
            System.exit(0);
        }
    }

    private static WmiModel first(WmiMathDocumentModel doc, WmiModelTag tag) throws Exception {
        return (WmiModel) WmiModelSearcher.collectDescendants(doc, WmiModelSearcher.matchModelTag(tag)).get(0);
    }
}
