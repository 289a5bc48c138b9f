/*
 * Drives WmiFormatMathRationalBevelCommand on a document built from a single MathML fraction and
 * checks that each action flips the fraction's bevelled attribute. The model is filled under the
 * write lock, a document view is built on it, and the view's position marker is placed inside the
 * fraction before the command is asked whether it is enabled.
 */
package com.tallezo.mathdoc.controller.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallezo.mathdoc.controller.WmiIndexedViewFactory;
import com.tallezo.mathdoc.io.mathml.WmiMathMLImportParser;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiModelPosition;
import com.tallezo.mathdoc.model.math.WmiFractionModel;
import com.tallezo.mathdoc.view.WmiMathDocumentView;

import java.awt.event.ActionEvent;
import java.io.StringReader;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A format command changes an attribute of the model at the position marker. Runs headless.
 */
public class WmiFormatMathRationalBevelCommandTest {

    @BeforeClass
    public static void headless() {
        // Set before any AWT class is loaded, so the view can be created without a display.
        System.setProperty("java.awt.headless", "true");
    }

    @Test
    public void bevelTogglesTheFractionAtTheMarker() throws Exception {
        WmiMathDocumentModel doc = new WmiMathDocumentModel();
        // The parser writes into the model, so the write lock is held around the parse and
        // released before the view is created.
        WmiModelLock.writeLock(doc, true);
        new WmiMathMLImportParser().parse(new StringReader("<math><mfrac><mi>a</mi><mi>b</mi></mfrac></math>"), doc, 0);
        WmiModelLock.writeUnlock(doc);
        // The parsed document nests a paragraph, then a composite wrapper, then the fraction.
        WmiCompositeModel wrapper = (WmiCompositeModel) ((WmiCompositeModel) doc.getChild(0)).getChild(0);
        WmiFractionModel fraction = (WmiFractionModel) wrapper.getChild(0);
        WmiMathDocumentView docView = new WmiMathDocumentView(doc, new WmiIndexedViewFactory());
        // Offset 0 in the fraction's second child puts the marker inside the fraction, where the
        // command looks for it.
        docView.updatePosition(new WmiModelPosition(fraction.getChild(1), 0), 1);

        WmiFormatMathRationalBevelCommand command = new WmiFormatMathRationalBevelCommand();
        assertTrue(command.isEnabled(docView));
        assertFalse(((WmiFractionModel.WmiFractionAttributeSet) fraction.getAttributes()).isBevelled());
        // Running the command twice shows it toggles rather than only setting: false, then true,
        // then false.
        command.actionPerformed(new ActionEvent(docView, ActionEvent.ACTION_PERFORMED, command.getName()));
        assertEquals("true", fraction.getAttributes().getAttribute("bevelled"));
        command.actionPerformed(new ActionEvent(docView, ActionEvent.ACTION_PERFORMED, command.getName()));
        assertEquals("false", fraction.getAttributes().getAttribute("bevelled"));
    }
}
