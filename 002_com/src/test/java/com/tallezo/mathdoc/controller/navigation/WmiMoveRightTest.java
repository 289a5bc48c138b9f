/*
 * Checks navigation commands by watching a document view's position marker, which holds a text
 * view and an offset into its text. view parses the markup into a fresh model under the write lock
 * and wraps it in a WmiMathDocumentView. run fires a command with an ActionEvent whose source is
 * that view and whose command string is the command's own name.
 */
package com.tallezo.mathdoc.controller.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.tallezo.mathdoc.controller.WmiIndexedViewFactory;
import com.tallezo.mathdoc.io.mathml.WmiMathMLImportParser;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiPositionMarker;
import com.tallezo.mathdoc.view.WmiTextView;

import java.awt.event.ActionEvent;
import java.io.StringReader;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Navigation commands move the document view's position marker. Runs headless.
 */
public class WmiMoveRightTest {

    @BeforeClass
    public static void headless() {
        System.setProperty("java.awt.headless", "true");
    }

    private static WmiMathDocumentView view(String mathML) throws Exception {
        WmiMathDocumentModel doc = new WmiMathDocumentModel();
        WmiModelLock.writeLock(doc, true);
        new WmiMathMLImportParser().parse(new StringReader(mathML), doc, 0);
        // The lock is released before the view is created, so the view is built on the finished
        // model.
        WmiModelLock.writeUnlock(doc);
        return new WmiMathDocumentView(doc, new WmiIndexedViewFactory());
    }

    private static void run(WmiNavigationCommand command, WmiMathDocumentView docView) {
        command.actionPerformed(new ActionEvent(docView, ActionEvent.ACTION_PERFORMED, command.getName()));
    }

    @Test
    public void moveRightAndLeftShiftTheMarker() throws Exception {
        WmiMathDocumentView docView = view("<math><mi>abc</mi><mo>+</mo><mn>1</mn></math>");
        WmiPositionMarker marker = docView.getPositionMarker();
        // A new view starts the marker at offset 0 in the text of the first identifier.
        assertEquals("abc", ((WmiTextView) marker.getView()).getText());
        assertEquals(0, marker.getOffset());

        // Each move right steps one character within abc, offset 0 to 1 to 2, and a move left
        // brings it back to 1.
        run(new WmiMoveRight(), docView);
        assertEquals(1, marker.getOffset());
        run(new WmiMoveRight(), docView);
        assertEquals(2, marker.getOffset());
        run(new WmiMoveLeft(), docView);
        assertEquals(1, marker.getOffset());
    }

    @Test
    public void moveToDocumentEndReachesTheLastView() throws Exception {
        WmiMathDocumentView docView = view("<math><mi>x</mi><mo>=</mo><mn>42</mn></math>");
        // For the last token 42 the end offset is 2, its text length, which is after its final
        // character.
        run(new WmiMoveDocumentEnd(), docView);
        WmiPositionMarker marker = docView.getPositionMarker();
        assertEquals("42", ((WmiTextView) marker.getView()).getText());
        assertEquals(2, marker.getOffset());
        WmiTextView last = (WmiTextView) marker.getView();
        // At the document end a move right leaves both the view and the offset unchanged instead
        // of wrapping or failing.
        run(new WmiMoveRight(), docView);
        assertSame(last, docView.getPositionMarker().getView());
        assertEquals(2, marker.getOffset());
    }
}
