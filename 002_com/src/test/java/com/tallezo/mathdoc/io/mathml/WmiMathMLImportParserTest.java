/*
 * Round-trips MathML through WmiMathMLImportParser and WmiMathMLPresentationFormatter. parse fills
 * a new document under the write lock and export formats it under the read lock, each releasing
 * its lock in finally so a failing parse or format cannot leave the document locked. report dumps
 * the model tree through WmiModelWriter into a string, giving a structural fingerprint by which
 * two documents can be compared.
 */
package com.tallezo.mathdoc.io.mathml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallezo.mathdoc.io.mathml.export.WmiMathMLPresentationFormatter;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiModelWriter;
import com.tallezo.mathdoc.model.math.WmiFractionModel;
import com.tallezo.mathdoc.model.math.WmiMathWrapperModel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

/**
 * MathML parsed into a document and exported back keeps its structure (runs headless).
 */
public class WmiMathMLImportParserTest {

    /**
     * One row of five children: a fraction with a non-default line thickness, an invisible-times
     * operator, a power, a plus and a square root, so an attribute and two entity references are
     * both exercised.
     */
    private static final String MATHML = "<math xmlns='http://www.w3.org/1998/Math/MathML'><mrow>"
        + "<mfrac linethickness='2'><mi>x</mi><mn>2</mn></mfrac><mo>&InvisibleTimes;</mo>"
        + "<msup><mi>y</mi><mn>3</mn></msup><mo>+</mo><msqrt><mi>&alpha;</mi></msqrt></mrow></math>";

    private static WmiMathDocumentModel parse(String mathML) throws Exception {
        WmiMathDocumentModel doc = new WmiMathDocumentModel();
        WmiModelLock.writeLock(doc, true);
        try {
            new WmiMathMLImportParser().parse(new StringReader(mathML), doc, 0);
        } finally {
            WmiModelLock.writeUnlock(doc);
        }
        return doc;
    }

    private static String report(WmiMathDocumentModel doc) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The dump is only compared between documents, never inspected, so its exact layout does
        // not matter here.
        new WmiModelWriter(new PrintStream(out)).report(doc, true);
        return out.toString();
    }

    private static String export(WmiMathDocumentModel doc) throws Exception {
        StringWriter writer = new StringWriter();
        WmiModelLock.readLock(doc, true);
        try {
            // The formatter is created with null and writes the whole document into the
            // StringWriter.
            new WmiMathMLPresentationFormatter(null).format(writer, doc);
        } finally {
            WmiModelLock.readUnlock(doc);
        }
        return writer.toString();
    }

    @Test
    public void parsesIntoParagraphAndFormula() throws Exception {
        WmiMathDocumentModel doc = parse(MATHML);
        assertEquals(1, doc.getChildCount());
        WmiCompositeModel paragraph = (WmiCompositeModel) doc.getChild(0);
        assertTrue(paragraph.getChild(0) instanceof WmiMathWrapperModel);
        // The path down is document, paragraph, math wrapper, row.
        WmiCompositeModel row = (WmiCompositeModel) ((WmiCompositeModel) paragraph.getChild(0)).getChild(0);
        // All five mrow children survive as separate models, the invisible operator included.
        assertEquals(5, row.getChildCount());
        assertTrue(row.getChild(0) instanceof WmiFractionModel);
        assertEquals("2", row.getChild(0).getAttributes().getAttribute("linethickness"));
    }

    @Test
    public void exportedMathMLParsesToTheSameStructure() throws Exception {
        WmiMathDocumentModel doc = parse(MATHML);
        String exported = export(doc);
        assertTrue(exported, exported.startsWith("<math"));
        // Re-parsing the export must give the same model dump, and exporting that again must give
        // identical text, so a second round trip changes nothing.
        assertEquals(report(doc), report(parse(exported)));
        assertEquals(exported, export(parse(exported)));
    }

    @Test
    public void contentMathMLBecomesPresentation() throws Exception {
        // Content markup with nested apply elements goes through the same parser; the export must
        // be presentation markup holding the identifier, the number and an mfenced group.
        String exported = export(parse("<math><apply><minus/><apply><times/><cn>2</cn>"
            + "<apply><minus/><ci>y</ci><cn>10</cn></apply></apply></apply></math>"));
        assertTrue(exported, exported.contains("<mi>y</mi>") && exported.contains("<mn>10</mn>") && exported.contains("<mfenced>"));
    }
}
