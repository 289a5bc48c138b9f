/*
 * Shows one formula, read from applet parameters, in a read-only math document view. init builds
 * the GUI on the Swing event thread. createGUI turns the VALUE parameter into presentation MathML
 * according to INPUT_TYPE and loads it into the document through parseMathML. It then styles the
 * first paragraph, updates the model, lays out the view and applies the VERTICAL_OFFSET parameter.
 * Each model step takes the matching WmiModelLock (write, update or read) and releases it in a
 * finally block.
 */
package com.tallezo.applets;

import com.tallezo.client.dag.Dag;
import com.tallezo.client.dag.DagBuilder;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiFormatException;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.exception.WmiParseException;
import com.tallezo.mathdoc.io.mathml.WmiMathMLImportParser;
import com.tallezo.mathdoc.io.mathml.export.WmiMathMLPresentationFormatter;
import com.tallezo.mathdoc.model.WmiFontAttributeSet;
import com.tallezo.mathdoc.model.WmiLayoutAttributeSet;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiParagraphModel;
import com.tallezo.mathdoc.model.math.WmiMathContext;
import com.tallezo.mathdoc.model.math.WmiMathFactory;
import com.tallezo.mathdoc.model.math.WmiMathModel;
import com.tallezo.mathdoc.model.math.WmiMathWrapperModel;
import com.tallezo.mathdoc.view.WmiCaret;
import com.tallezo.mathdoc.view.WmiInlineView;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiMathMLDocumentView;
import com.tallezo.mathdoc.view.WmiParagraphView;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.util.Base64Encoder;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

public class MathMLViewer extends JApplet {

    /**
     * The view's own model, taken from the view rather than built separately, so changes made here
     * are what that view lays out.
     */
    private WmiMathDocumentModel doc;
    private WmiMathMLDocumentView view;
    /**
     * Set from the VERTICAL_OFFSET parameter; stays 0 when that parameter is absent or is not an
     * integer.
     */
    private int verticalOffset = 0;

    /**
     * Resets the caret timer, then runs createGUI on the Swing event thread and blocks until it
     * finishes; any exception from that call, including an interruption, is only logged.
     */
    public void init() {
        WmiCaret.resetTimer();
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run () {
                    createGUI();
                }
            });
        } catch (Exception e) {
            WmiErrorLog.log(e);
        }
    }
    
    /**
     * Resets the caret timer again each time the applet is started.
     */
    public void start() {
        WmiCaret.resetTimer();
    }
    
    private void createGUI() {
        this.view = new WmiMathMLDocumentView();
        WmiMathDocumentView.setActiveDocumentView(this.view);
        this.doc = (WmiMathDocumentModel)this.view.getModel();
        // Marked read-only before content is loaded; the content below is still written through
        // write locks.
        this.doc.setReadOnly(true);        
        getContentPane().add(this.view);

        try {
            // A value that is not an integer, e.g. "2px", is ignored and the offset stays 0; "5"
            // gives 5.
            if(getParameter("VERTICAL_OFFSET") != null) {
                verticalOffset = Integer.parseInt(getParameter("VERTICAL_OFFSET"));
            }
        } catch (NumberFormatException e) { }

        // INPUT_TYPE selects one of three ways to reach presentation MathML; any other value
        // leaves the document as the view created it and goes straight to the formatting step.
        String inputType = getParameter("INPUT_TYPE").toString();
        String mathML = "";
        
        if(inputType.equals("MathML Presentation")) { 
            
            mathML = getParameter("VALUE");
            // Without VALUE the method returns here, which also skips the paragraph formatting and
            // view update further down.
            if (mathML == null) {
                return;
            }

            parseMathML(mathML);
        } else if(inputType.equals("MathML Content")) { 
            // ml-> pml with style tag supplied
            mathML = getParameter("VALUE");
            if (mathML == null) {
                return;
            }
            
            // formats the mathML so it only contains one attribute (no annotation) 
            if (mathML.indexOf("<semantics>") > -1) {
                int semanticsLoc = mathML.indexOf("<semantics>") + "<semantics>".length();
                int annotationLoc = mathML.indexOf("<annotation");
                if (semanticsLoc != -1 && annotationLoc != -1) {
                    mathML = "<math xmlns='http://www.w3.org/1998/Math/MathML'>" + mathML.substring(semanticsLoc, annotationLoc) + "</math>";
                } else {
                    // there is no expression (semantics only) just throw an empty <math> tag
                    mathML = "<math xmlns='http://www.w3.org/1998/Math/MathML'></math>";
                }
            }

            // MSTYLE_TAG is optional; when it is null, addStyleTag returns the MathML unchanged.
            mathML = addStyleTag(getParameter("MSTYLE_TAG"), mathML);
            parseMathML(mathML);

        } else if (inputType.equals("Maple DotM")) {
            
            // The model is built under the document write lock; if the lock is not granted, this
            // whole branch is skipped and the document stays empty.
            if (WmiModelLock.writeLock(this.doc, true)) {
                try {
                    mathML = getParameter("VALUE");
                    if (mathML == null)  {
                        return;
                    }
                    // VALUE holds Base64 text; its decoded content is built into a Dag and then
                    // into a math model with a default font context.
                    Dag dag = DagBuilder.createDag(Base64Encoder.decode(mathML).getBytes());
                    WmiMathModel mathModel = WmiMathFactory.createMathModel(this.doc, dag, new WmiMathContext(new WmiFontAttributeSet()));
                    
                    //wrap a MathModel in a MathWrapeprModel
                    WmiMathWrapperModel wrapperModel = new WmiMathWrapperModel(doc);
                    wrapperModel.appendChild(mathModel);
            
                    //dump mathModel to outputstream
                    WmiMathMLPresentationFormatter formatter = new WmiMathMLPresentationFormatter(this.view);
                    StringWriter stringWriter = new StringWriter();
                    formatter.format(stringWriter, wrapperModel);
                    mathML = addStyleTag(getParameter("MSTYLE_TAG"), stringWriter.toString());
                    // Keeps only the text from the first <math through the first </math>, dropping
                    // anything the formatter wrote around the element, so parseMathML receives a
                    // single math element.
                    mathML = mathML.substring(mathML.indexOf("<math"), mathML.indexOf("</math>") + "</math>".length());
                    // parseMathML takes the write lock again while this branch still holds it.
                    parseMathML(mathML);
                } catch (IOException ex) {
                    WmiErrorLog.log(ex);
                } catch (WmiNoReadAccessException ex) {
                    WmiErrorLog.log(ex);
                } catch (WmiNoWriteAccessException ex) {
                    WmiErrorLog.log(ex);
                } catch (WmiFormatException ex) {
                    WmiErrorLog.log(ex);
                } finally {
                    // Released in finally, so a failed conversion still frees the lock.
                    WmiModelLock.writeUnlock(this.doc);
                }
            }
        }
        
        // Runs for every input type that did not return early: paragraph attributes are set under
        // the write lock, and then the model is updated under an update lock nested inside it, so
        // both finish before the view is refreshed.
        if(WmiModelLock.writeLock(this.doc, true)) {
            try{
                formatParagraph();    
                if(WmiModelLock.updateLock(this.doc, true)) {
                    // doc.update(null) runs only if the update lock is granted, and its unlock
                    // sits in its own finally.
                    try{doc.update(null); 
                    } finally {WmiModelLock.updateUnlock(this.doc);}
                }
            } catch (WmiNoReadAccessException e) {
                WmiErrorLog.log(e);
            } catch (WmiNoWriteAccessException e) {
                WmiErrorLog.log(e);
            } catch (WmiNoUpdateAccessException e) {
                WmiErrorLog.log(e);
            } catch (WmiModelIndexOutOfBoundsException e) {
                WmiErrorLog.log(e);
            } finally {
                WmiModelLock.writeUnlock(this.doc);
            }
        }
        
        // The view is rebuilt under the read lock, after the model update above.
        if(WmiModelLock.readLock(this.doc, true)) {
            try {
                view.updateView();                
                // Assumes the view's first child is a paragraph view whose first child is an
                // inline view; when that inline view's first child is also an inline view, the
                // offset goes to the inner one, otherwise to the outer one.
                WmiInlineView ov = ((WmiInlineView) ((WmiParagraphView) this.view.getChild( 0 )).getChild( 0 ));
                WmiView child = ov.getChild(0);
                if(child !=null && child instanceof WmiInlineView) {
                    ((WmiInlineView)child).setVerticalOffset(this.verticalOffset);  
                } else { 
					ov.setVerticalOffset(this.verticalOffset);
				} 
            } catch (WmiNoReadAccessException e) {
                WmiErrorLog.log(e);
            } finally {
                WmiModelLock.readUnlock(this.doc);
            }
        }
    }
    
    /**
     * Centres the document's first paragraph and sets its line-break mode and layout style name:
     * the attribute set is read from the paragraph, changed, and written back with addAttributes.
     * It is called with the write lock held, and its access exceptions go to that caller, which
     * logs them.
     */
    private void formatParagraph() throws WmiNoReadAccessException, WmiNoWriteAccessException, WmiModelIndexOutOfBoundsException {
        WmiParagraphModel para = (WmiParagraphModel)this.doc.getChild( 0 );
        WmiLayoutAttributeSet attr = (WmiLayoutAttributeSet)para.getAttributes();
        attr.addAttribute("alignment", "centred");
        attr.addAttribute("linebreak", "space");
        attr.addAttribute("layout_style_name", "Maple Output");
        para.addAttributes(attr);
	}

    /**
     * adds the style tag string to the mathml
     * @param styleTag string representation of style tag to be added to mathml
     * @param mathML MathML string to be injected with the style string
     * @return mathML with styletag 
     */
    private String addStyleTag(String styleTag, String mathML) {
        if (styleTag == null) return mathML;
        
        StringBuffer mathML_buffer = new StringBuffer(mathML);
        
        // The insert point is just after the '>' that closes the first <math tag, so attributes
        // such as xmlns stay on it. Example: <math xmlns='...'><mi>x</mi></math> with <mstyle
        // mathcolor='red'> becomes <math xmlns='...'><mstyle
        // mathcolor='red'><mi>x</mi></mstyle></math>.
        int insertPoint = mathML_buffer.indexOf(">", mathML_buffer.indexOf("<math")) + 1;
        
        mathML_buffer.insert(insertPoint, styleTag);
        // The position of </math> is searched after the first insert, so it allows for the added
        // text; the caller's tag has to open an mstyle element for this closing tag to match.
        mathML_buffer.insert(mathML_buffer.indexOf("</math>"), "</mstyle>");
        return mathML_buffer.toString();
    }
    
    /**
     * Replaces the whole document: every child is removed, and then the MathML, normalised by
     * formatInput, is parsed into the document at index 0. Nothing happens if the write lock is
     * not granted; parse and access errors are logged and leave the document as far as it got.
     */
    private void parseMathML(String mathML) {
        if (WmiModelLock.writeLock(this.doc, true)) {
            try {
                doc.removeChildren(0, this.doc.getChildCount());

                WmiMathMLImportParser mathMLParser = new WmiMathMLImportParser();
                mathMLParser.parse(new StringReader(WmiMathMLImportParser.formatInput(mathML, null, 0)), 
                                doc, 0);
                
            } catch (WmiNoReadAccessException e) {
                WmiErrorLog.log(e);
            } catch (WmiNoWriteAccessException e) {
                WmiErrorLog.log(e);
            } catch (WmiParseException e) {
                WmiErrorLog.log(e);
            } catch (WmiModelIndexOutOfBoundsException e) {
                WmiErrorLog.log(e);
            } finally {
                WmiModelLock.writeUnlock(this.doc);
            }
        }
        
    }
    
}
