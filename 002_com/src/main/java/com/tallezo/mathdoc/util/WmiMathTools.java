/*
 * Turns a math expression, given as MathML or as dotM text, into one of several outputs: a GIF
 * file, JPEG bytes, a BufferedImage, its baseline, width and height, an lprint string, or a
 * Base64-encoded dotM block. Each conversion builds a new document model and takes its write lock.
 * It parses the input into a WmiMathWrapperModel, builds a WmiMathDocumentView kept in the static
 * docView, and hands the wrapper to WmiMathToolsFormatter. That formatter's exportPositionedView
 * draws the view into an image and then writes, encodes or just keeps it according to its target.
 * The static docView, the formatter's static maximum width and
 * WmiMathOperatorModel.disableStretchyOps are shared by every call. The nested WmiMathToolsTest
 * evaluates sample expressions through a kernel connection and feeds each result into these
 * conversions.
 */
package com.tallezo.mathdoc.util;

import com.tallezo.client.BlockingEvaluation;
import com.tallezo.client.JavaCallbackListener;
import com.tallezo.client.KernelAdapter;
import com.tallezo.client.KernelConnection;
import com.tallezo.client.KernelConnectionEvent;
import com.tallezo.client.KernelConnectionListener;
import com.tallezo.client.KernelEvent;
import com.tallezo.client.KernelInterfacePropertiesChangeAdapter;
import com.tallezo.client.KernelProxy;
import com.tallezo.client.SetGetHandler;
import com.tallezo.client.dag.Dag;
import com.tallezo.client.dag.DagBuilder;
import com.tallezo.mathdoc.controller.WmiIndexedViewFactory;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiFormatException;
import com.tallezo.mathdoc.exception.WmiInvalidModelInitializationException;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.exception.WmiParseException;
import com.tallezo.mathdoc.io.WmiImageUtilities;
import com.tallezo.mathdoc.io.html.WmiHTMLFormatter;
import com.tallezo.mathdoc.io.mathml.WmiMathMLImportParser;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiMathMLParagraphModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiParagraphModel;
import com.tallezo.mathdoc.model.math.WmiInlineMathModel;
import com.tallezo.mathdoc.model.math.WmiMathOperatorModel;
import com.tallezo.mathdoc.model.math.WmiMathWrapperModel;
import com.tallezo.mathdoc.view.WmiCaret;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiParagraphView;
import com.tallezo.mathdoc.view.WmiPositionedView;
import com.tallezo.mathdoc.view.WmiRenderPath;
import com.tallezo.util.Base64Encoder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Holds only static members; the private constructor below keeps callers from making instances.
 */
public class WmiMathTools
{

    /**
     * Every public conversion raises a smaller maxWidth to this floor before it reaches the
     * formatter, so 50 becomes 96 while 400 is kept.
     */
    private static final int MIN_BREAK_WIDTH = 96;

    /**
     * Shared by all conversions: each one overwrites it with the view for its own document, and
     * getImageDimensions(WmiMathWrapperModel, ...) draws with whatever view was stored last, so
     * conversions must not overlap.
     */
    private static WmiMathDocumentView docView;

    /**
     * Constructor
     */
    private WmiMathTools()
    {
    }

    /**
     * Passes false for the stretchy flag, which leaves WmiMathOperatorModel.disableStretchyOps at
     * whatever value it already holds.
     */
    public static boolean convertMathMLToGIF(String mathML, int maxWidth, String filename)
            throws WmiNoReadAccessException, WmiNoWriteAccessException, WmiParseException, WmiModelIndexOutOfBoundsException, WmiInvalidModelInitializationException, IOException
    {

        return convertMathMLToGIF(mathML, maxWidth, filename, false);

    }


    /**
     * Returns false when the write lock cannot be taken or when any exception is thrown while
     * parsing, laying out or writing; the exception's stack trace is printed rather than rethrown.
     */
    public static boolean convertMathMLToGIF(String mathML, int maxWidth, String filename, boolean disableStretchyOps)
                throws WmiNoReadAccessException, WmiNoWriteAccessException, WmiParseException, WmiModelIndexOutOfBoundsException, WmiInvalidModelInitializationException, IOException
    {

        // Only a failed lock or a caught exception clears this, so MathML that yields no
        // paragraph, or a first child that is not a math wrapper, still returns true with no file
        // written.
        boolean isConverted = true;

        // Create new math document containing input MathML expression
        WmiMathDocumentModel newDoc = new WmiMathDocumentModel();
        WmiParagraphView paraView = null;

        // The flag is static and is only ever set to true here, so passing false does not switch
        // it back off for later calls in the same JVM.
        if (disableStretchyOps) {
            WmiMathOperatorModel.disableStretchyOps = true;
        }

        // Parsing, view construction and formatting all run while holding the new document's write
        // lock; if the lock is refused, nothing is parsed and the method returns false.
        if (WmiModelLock.writeLock(newDoc, true)) {
            try {
                // Parse the MathML into the new document model
                WmiMathMLImportParser parser = new WmiMathMLImportParser();
                // The parser fills newDoc starting at offset 0, so the expression's paragraph is
                // expected as child 0.
                parser.parse(new StringReader(mathML), newDoc, 0);

                // The cast assumes the first child is a MathML paragraph; any other type throws
                // ClassCastException, which the catch below turns into a false result.
                WmiMathMLParagraphModel paraModel = (WmiMathMLParagraphModel)newDoc.getChild(0);
                if (paraModel != null) {
                    WmiModel child = paraModel.getChild(0);
                    WmiMathWrapperModel mathModel = null;
                    if (child instanceof WmiMathWrapperModel) {
                        mathModel = (WmiMathWrapperModel)child;

                        // The view is stored in the static field before the formatter is built,
                        // because both the formatter and the finally block below use it.
                        docView = new WmiMathDocumentView( newDoc, new WmiIndexedViewFactory() );
                        // The inner finally closes this writer even when format throws, before the
                        // outer catch handles the exception.
                        WmiRawFileWriter rawWriter = new WmiRawFileWriter( filename );

                        WmiMathToolsFormatter formatter = new WmiMathToolsFormatter(docView, WmiMathToolsFormatter.GIF_TARGET, disableStretchyOps);
                        // The same clamp appears in every conversion; for example, a requested 750
                        // stays 750.
                        maxWidth = (maxWidth < MIN_BREAK_WIDTH) ? MIN_BREAK_WIDTH : maxWidth;
                        // The width is a static setting, so it must be set before format runs,
                        // because drawViewToImage reads it through getMaxWidth.
                        WmiMathToolsFormatter.setMaxWidth(maxWidth);
                        try {
                            // With GIF_TARGET, exportPositionedView ends by calling
                            // createImageFile, which writes the rendered picture.
                            formatter.format(rawWriter, mathModel);
                        } finally {
                            rawWriter.close();
                        }
                    }
                }

            } catch (Exception e) {
                // A failure is reported only by the false return and this printed trace.
                e.printStackTrace();
                isConverted = false;

            } finally {
                // Runs on every exit once the lock is held; the view is released after unlocking
                // and the caret timer is cancelled last.
                WmiModelLock.writeUnlock(newDoc);
                if (docView != null) {
                    docView.release();
                }
                WmiCaret.cancelTimer();
            }
        } else {
            isConverted = false;
        }
        return isConverted;
    }

    /**
     * Delegates with the stretchy flag false, which leaves the static flag unchanged.
     */
    public static BufferedImage convertMathMLToImage(String mathML, int maxWidth)
            throws WmiNoReadAccessException, WmiNoWriteAccessException, WmiParseException, WmiModelIndexOutOfBoundsException, WmiInvalidModelInitializationException, IOException
    {

        return convertMathMLToImage(mathML, maxWidth, false);

    }


    /**
     * Unlike the GIF variant, there is no catch here, so parse or format exceptions reach the
     * caller after the finally block unlocks and releases.
     */
    public static BufferedImage convertMathMLToImage(String mathML, int maxWidth, boolean disableStretchyOps)
                throws WmiNoReadAccessException, WmiNoWriteAccessException, WmiParseException, WmiModelIndexOutOfBoundsException, WmiInvalidModelInitializationException, IOException
    {

        // Stays null when the lock is refused or the document has no first paragraph.
        BufferedImage theImage = null;

        // Create new math document containing input MathML expression
        WmiMathDocumentModel newDoc = new WmiMathDocumentModel();

        if (disableStretchyOps) {
            WmiMathOperatorModel.disableStretchyOps = true;
        }

        if (WmiModelLock.writeLock(newDoc, true)) {
            try {
                // Parse the MathML into the new document model
                WmiMathMLImportParser parser = new WmiMathMLImportParser();
                parser.parse(new StringReader(mathML), newDoc, 0);

                WmiMathMLParagraphModel paraModel = (WmiMathMLParagraphModel)newDoc.getChild(0);
                if (paraModel != null) {
                    WmiModel child = paraModel.getChild(0);
                    WmiMathWrapperModel mathModel = null;
                    if (child instanceof WmiMathWrapperModel) {
                        mathModel = (WmiMathWrapperModel)child;
                    } else {
                        // Returning from inside the try still runs the finally block, so the lock
                        // is released even on this early exit.
                        return null;
                    }

                    // Create the required document view and screen
                    docView = new WmiMathDocumentView( newDoc, new WmiIndexedViewFactory() );
                    WmiMathToolsFormatter formatter = new WmiMathToolsFormatter(docView, WmiMathToolsFormatter.IMAGE_TARGET, disableStretchyOps);
                    maxWidth = (maxWidth < MIN_BREAK_WIDTH) ? MIN_BREAK_WIDTH : maxWidth;
                    WmiMathToolsFormatter.setMaxWidth(maxWidth);  // Set the maximum writable width
                    // IMAGE_TARGET makes exportPositionedView only keep the drawn image in the
                    // formatter, so no writer or file is involved.
                    formatter.writeMathModel(mathModel);
                    // This is the image drawViewToImage produced, sized to at most maxWidth plus 2
                    // * HORIZONTAL_PADDING across.
                    theImage = formatter.getImage(); // Get the returned image
                }

            } finally {
                WmiModelLock.writeUnlock(newDoc);
                if (docView != null) {
                    docView.release();
                }
                WmiCaret.cancelTimer();
            }
        }

        return theImage;
    }

    /**
     * Returns the lprint form of the parsed MathML, or an empty string when the lock is refused or
     * the parse does not give a math wrapper first.
     */
    public static String convertMathMLToTypeMK(String mathML)
            throws WmiNoReadAccessException, WmiNoWriteAccessException, WmiParseException, WmiModelIndexOutOfBoundsException, WmiInvalidModelInitializationException, IOException
    {

        String typeMKResult = "";

        // Create new math document containing input MathML expression
        WmiMathDocumentModel newDoc = new WmiMathDocumentModel();

        // Only the model is needed here; no view or formatter is built, so the finally block has
        // no view to release and no caret timer to cancel.
        if (WmiModelLock.writeLock(newDoc, true)) {
            try {
                // Parse the MathML into the new document model
                WmiMathMLImportParser parser = new WmiMathMLImportParser();
                parser.parse(new StringReader(mathML), newDoc, 0);

                WmiMathMLParagraphModel paraModel = (WmiMathMLParagraphModel)newDoc.getChild(0);
                if (paraModel != null) {
                    WmiModel child = paraModel.getChild(0);
                    WmiMathWrapperModel mathModel = null;
                    if (child instanceof WmiMathWrapperModel) {
                        mathModel = (WmiMathWrapperModel)child;
                    } else {
                        // need to wrap it
                        return typeMKResult;
                    }
                    // The wrapper is turned into a Dag and printed with DagBuilder.lPrint; the
                    // result is not Base64-encoded, unlike convertMathMLToDotM.
                    Dag exportDag = mathModel.toDag();
                    // Get the returned string
                    typeMKResult = DagBuilder.lPrint(exportDag);
                }

            } finally {
                WmiModelLock.writeUnlock(newDoc);
            }
        }

        return typeMKResult;

    }


    /**
     * Delegates with the stretchy flag false.
     */
    public static boolean convertDotMToGIF(String dotMathText, int maxWidth, String filename)
        throws IOException, WmiNoReadAccessException, WmiNoWriteAccessException, WmiInvalidModelInitializationException
    {

        return convertDotMToGIF(dotMathText, maxWidth, filename, false);

    }


    /**
     * Same flow as convertMathMLToGIF, but the input is dotM text that the wrapper parses itself
     * instead of MathML.
     */
    public static boolean convertDotMToGIF(String dotMathText, int maxWidth, String filename, boolean disableStretchyOps)
        throws IOException, WmiNoReadAccessException, WmiNoWriteAccessException, WmiInvalidModelInitializationException
    {

        boolean isConverted = true;

        // Create a new document model
        WmiMathDocumentModel newDoc = new WmiMathDocumentModel();
        // The wrapper is created before locking, and the lock is taken on the wrapper rather than
        // on the document as the MathML paths do.
        WmiMathWrapperModel mathModel = new WmiMathWrapperModel(newDoc);

        if (disableStretchyOps) {
            WmiMathOperatorModel.disableStretchyOps = true;
        }

        if (WmiModelLock.writeLock(mathModel, true)) {

            try {

                // Add the dotMathText to the new document model (via the math wrapper)
                mathModel.createMathChildren(dotMathText);

                // Embed the wrapper model inside a paragraph model
                WmiModel[] models = new WmiModel[] { mathModel };
                // Wrapping the math in a paragraph attaches it to newDoc, so the document view
                // built next has a paragraph to lay out.
                WmiParagraphModel paraModel = new WmiParagraphModel(newDoc, models);

                docView = new WmiMathDocumentView( newDoc, new WmiIndexedViewFactory() );
                WmiRawFileWriter rawWriter = new WmiRawFileWriter( filename );

                // The clamp and static width below follow the same rule as in the MathML GIF
                // conversion.
                WmiMathToolsFormatter formatter = new WmiMathToolsFormatter(docView, WmiMathToolsFormatter.GIF_TARGET, disableStretchyOps);
                maxWidth = (maxWidth < MIN_BREAK_WIDTH) ? MIN_BREAK_WIDTH : maxWidth;
                WmiMathToolsFormatter.setMaxWidth(maxWidth);
                try {
                    formatter.format(rawWriter, mathModel);
                } finally {
                    rawWriter.close();
                }

            } catch (Exception e) {
                // The exception is dropped without being printed or logged, so the false return is
                // the only sign of failure.
                isConverted = false;

            } finally {
                // The unlock targets the wrapper because that is the model locked above.
                WmiModelLock.writeUnlock(mathModel);
                if (docView != null) {
                    docView.release();
                }
                WmiCaret.cancelTimer();
            }
        } else {
            isConverted = false;
        }

        return isConverted;
    }


    /**
     * Delegates with the stretchy flag false.
     */
    public static byte[] convertMathToByteArray(String dotMathText, int maxWidth)
            throws IOException, WmiNoReadAccessException, WmiNoWriteAccessException, WmiInvalidModelInitializationException
    {

        return convertMathToByteArray(dotMathText, maxWidth, false);

    }


    /**
     * Produces JPEG-encoded bytes of the rendered dotM expression, or null when the lock is
     * refused or formatting fails.
     */
    public static byte[] convertMathToByteArray(String dotMathText, int maxWidth, boolean disableStretchyOps)
                throws IOException, WmiNoReadAccessException, WmiNoWriteAccessException, WmiInvalidModelInitializationException
    {

        byte[] theBytes = null;
        WmiMathDocumentModel newDoc = new WmiMathDocumentModel();
        WmiMathWrapperModel mathModel = new WmiMathWrapperModel(newDoc);

        if (disableStretchyOps) {
            WmiMathOperatorModel.disableStretchyOps = true;
        }

        // The lock is taken on the wrapper model, as in convertDotMToGIF.
        if (WmiModelLock.writeLock(mathModel, true)) {

            try {

                // Add the dotMathText to the new document model (via the math wrapper)
                mathModel.createMathChildren(dotMathText);

                docView = new WmiMathDocumentView( newDoc, new WmiIndexedViewFactory() );

                // The formatter needs a writer, but the bytes returned come from getImageData,
                // which exportPositionedView fills by JPEG-encoding the drawn image, not from this
                // stream.
                ByteArrayOutputStream bArrayOutputStream = new ByteArrayOutputStream();
                OutputStreamWriter writer = new OutputStreamWriter(bArrayOutputStream);
                WmiMathToolsFormatter formatter = new WmiMathToolsFormatter(docView, WmiMathToolsFormatter.BYTE_ARRAY_TARGET, disableStretchyOps);

                maxWidth = (maxWidth < MIN_BREAK_WIDTH) ? MIN_BREAK_WIDTH : maxWidth;
                WmiMathToolsFormatter.setMaxWidth(maxWidth);
                formatter.format(writer, mathModel);
                // Null here means the byte-array branch of exportPositionedView did not produce
                // data, for example when ImageIO raised an IOException there.
                theBytes = formatter.getImageData();

            } catch (WmiFormatException e) {
                // Only WmiFormatException is caught and logged; other exceptions propagate after
                // the finally block runs.
                WmiErrorLog.log(e);

            } finally {
                WmiModelLock.writeUnlock(mathModel);
                if (docView != null) {
                    docView.release();
                }
                WmiCaret.cancelTimer();
            }
        } else {
            theBytes = null;
        }

        return theBytes;

    }


    // Acceptable String input is dotM or MathML
    public static int[] getImageDimensions(String inputExpression, int maxWidth)
            throws WmiNoReadAccessException, WmiNoWriteAccessException, WmiParseException, WmiModelIndexOutOfBoundsException, WmiInvalidModelInitializationException, IOException
    {
        // With a null document, the four-argument version creates a new one.
        return getImageDimensions(inputExpression, maxWidth, null, false);
    }

    // Acceptable String input is dotM or MathML
    public static int[] getImageDimensions(String inputExpression, WmiMathDocumentModel newDoc, int maxWidth)
            throws WmiNoReadAccessException, WmiNoWriteAccessException, WmiParseException, WmiModelIndexOutOfBoundsException, WmiInvalidModelInitializationException, IOException
    {
        // Lets the caller supply the document, so the parsed expression is added to that model
        // rather than to a fresh one.
        return getImageDimensions(inputExpression, maxWidth, newDoc, false);
    }


    // Acceptable String input is dotM or MathML
    public static int[] getImageDimensions(String inputExpression, int maxWidth, WmiMathDocumentModel newDoc, boolean disableStretchyOps)
            throws WmiNoReadAccessException, WmiNoWriteAccessException, WmiParseException, WmiModelIndexOutOfBoundsException, WmiInvalidModelInitializationException, IOException
    {

        // Holds baseline, width and height in that order; the slots stay 0 when nothing can be
        // measured.
        int[] imageDims = new int[3];

        // Create new math document containing input expression
        if (newDoc == null) {
            // A null argument gets a fresh document, so the two-argument overload never touches
            // existing models.
            newDoc = new WmiMathDocumentModel();
        }

        WmiMathWrapperModel mathModel = null;

        if (disableStretchyOps) {
            WmiMathOperatorModel.disableStretchyOps = true;
        }

        // The lock covers both input branches and the measurement, and it is released in finally
        // even if parsing throws.
        if ( WmiModelLock.writeLock( newDoc, true ) ) {
            try {

                // Only a trimmed text that starts with "<math" and ends with "</math>" goes to the
                // MathML parser; anything else is treated as dotM.
                if (isMathML(inputExpression) ) {
                    // Parse the MathML into new document
                    WmiMathMLImportParser parser = new WmiMathMLImportParser();
                    parser.parse(new StringReader(inputExpression), newDoc, 0);

                    WmiMathMLParagraphModel paraModel = (WmiMathMLParagraphModel)newDoc.getChild(0);
                    if (paraModel != null ) {
                        WmiModel child = paraModel.getChild(0);
                        if (child instanceof WmiMathWrapperModel) {
                            mathModel = (WmiMathWrapperModel)child;

                            // docView is only replaced when the MathML gives a wrapper; otherwise
                            // mathModel stays null and the measurement returns zeros.
                            docView = new WmiMathDocumentView( newDoc, new WmiIndexedViewFactory() );
                        }
                    }
                } else {
                    // Mirrors convertDotMToGIF: a wrapper parses the dotM, and a paragraph
                    // attaches it to the document so a view can be built.
                    mathModel = new WmiMathWrapperModel(newDoc);
                    // Add the dotM to the new document model (via the math wrapper)
                    mathModel.createMathChildren( inputExpression );

                    // Embed the wrapper model inside a paragraph model
                    WmiModel[] models = new WmiModel[] { mathModel };
                    WmiParagraphModel paraModel = new WmiParagraphModel(newDoc, models);

                    docView = new WmiMathDocumentView( newDoc, new WmiIndexedViewFactory() );
                }

                // This reads the static docView assigned just above, so the measurement uses this
                // document's view.
                imageDims = getImageDimensions(mathModel, maxWidth, disableStretchyOps);

            } finally {
              WmiModelLock.writeUnlock(newDoc);

            }
        }

        return imageDims;
    }


    /**
     * Precondition: the static docView must already hold the view of the document that owns
     * mathModel; if either is null, the result is {0, 0, 0}.
     */
    public static int[] getImageDimensions(WmiMathWrapperModel mathModel, int maxWidth, boolean disableStretchyOps)
            throws WmiNoReadAccessException
    {

        int[] imageDims = new int[3];

        if ((docView != null) && (mathModel != null)) {

            // DIMENSIONS_TARGET makes exportPositionedView only record the image and metrics,
            // writing no file or bytes.
            WmiMathToolsFormatter formatter = new WmiMathToolsFormatter(docView, WmiMathToolsFormatter.DIMENSIONS_TARGET, disableStretchyOps);

            // For example, a request of 40 is measured at 96.
            maxWidth = (maxWidth < MIN_BREAK_WIDTH) ? MIN_BREAK_WIDTH : maxWidth;
            WmiMathToolsFormatter.setMaxWidth(maxWidth);
            try {
                formatter.writeMathModel(mathModel);

                // These are read after drawViewToImage has called setWidth and setHeight on the
                // drawn view.
                imageDims[0] = formatter.getBaseline();
                imageDims[1] = formatter.getWidth();
                imageDims[2] = formatter.getHeight();

            } catch (WmiNoReadAccessException e) {
                // READ LOCK FAILED: log error
                WmiErrorLog.log(e);
                // After a failed read lock or an I/O error, the array is reset to zeros so partly
                // filled values are not returned.
                Arrays.fill(imageDims, 0);

            } catch (IOException ioe) {
                WmiErrorLog.log(ioe);
                Arrays.fill(imageDims, 0);
            }
        }

        return imageDims;

    }


    /**
     * Converts MathML into Base64-encoded dotM text, or returns an empty string when the lock is
     * refused or no math wrapper results.
     */
    public static String convertMathMLToDotM(String mathML)
        throws WmiNoReadAccessException, WmiNoWriteAccessException, WmiParseException, WmiModelIndexOutOfBoundsException
    {

        String dotMString = "";

        // Create new math document containing input MathML expression
        WmiMathDocumentModel newDoc = new WmiMathDocumentModel();

        if (WmiModelLock.writeLock(newDoc, true)) {
            try {
                // Parse the MathML into the new document model
                WmiMathMLImportParser parser = new WmiMathMLImportParser();
                parser.parse(new StringReader(mathML), newDoc, 0);

                WmiMathMLParagraphModel paraModel = (WmiMathMLParagraphModel)newDoc.getChild(0);
                if (paraModel != null ) {
                    WmiModel child = paraModel.getChild(0);
                    WmiMathWrapperModel mathModel = null;
                    if (child instanceof WmiMathWrapperModel) {
                        mathModel = (WmiMathWrapperModel)child;

                        // must move the children of the WmiMathWrapperModel up to an inline math model for export
                        WmiInlineMathModel inlineModel = new WmiInlineMathModel(newDoc);
                        for (int i = 0; i < mathModel.getChildCount(); i++) {
                            inlineModel.appendChild(mathModel.getChild(i));
                        }
                        // After copying each child into the inline model by index, the wrapper's
                        // children are removed and the inline model is appended, so the export
                        // sees wrapper, then inline model, then the original content.
                        mathModel.removeChildren(0, mathModel.getChildCount());
                        mathModel.appendChild(inlineModel);

                        // createDotm gives the plain dotM text, which is Base64-encoded into buf
                        // below.
                        Dag exportDag = mathModel.toDag();
                        String dotmText = DagBuilder.createDotm(exportDag);
                        // Get the returned string and encode it as a dotm block
                        StringBuffer buf = new StringBuffer();
                        Base64Encoder.encode(dotmText, buf);
                        dotMString = buf.toString();
                    }
                }

            } finally {
                WmiModelLock.writeUnlock(newDoc);
            }
        }

        return dotMString;
    }


    /**
     * Checks only the trimmed text's ends; for example, "  <math><ci>x</ci></math> " returns true,
     * while "<ci>x</ci>" returns false. The input must be non-null because trim is called on it.
     */
    private static boolean isMathML(String inputExpression)
    {
        if ((inputExpression.trim()).startsWith("<math") && (inputExpression.trim()).endsWith("</math>")) {
            return true;
        }
        return false;
    }


    /**
     * Converts one fixed MathML sample to a GIF at width 750; the boolean result is ignored and
     * any Throwable is printed.
     */
    public static void main(String[] args)
    {

        try {
            String mathML = "<math><apply><minus/><apply><times/><cn>2</cn><apply><minus/><ci>y</ci><cn>10</cn></apply></apply></apply></math>";
            int maxWidth = 750;

            try {
                convertMathMLToGIF(mathML, maxWidth, "C:\\test.gif");
            } catch (Throwable te) {
                te.printStackTrace();
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Drives WmiMathTools from kernel results: each test expression is evaluated in a kernel, its
     * lprint result is stripped of its outer quotes, and the text is passed to the conversion
     * chosen by the command-line options.
     */
    protected static class WmiMathToolsTest extends KernelAdapter implements KernelConnectionListener {

        /**
         * Each row is an expression and a width string; processResult parses the width of the row
         * matching outputFileCounter, so the first row's 50 is clamped to 96 by WmiMathTools.
         */
        private static String[][] testData = {
                { "int(x,x)",    "50"},
                { "Int(1/x^(2*m+1)/sqrt(x^2+a^2),x)=(2*m)!/(m!)^2*(sqrt(x^2+a^2)/a^2*Sum((-1)^(m-r+1)*r!*(r-1)!/2/(2*r)!/(4*a^2)^(m-r)/x^(2*r),r=1..m)+(-1)^(m+1)/2^(2*m)/a^(2*m+1)*log((sqrt(x^2+a^2)+a)/x))", "400"},
                { "Int(1/x^(2*m+1)/sqrt(x^2+a^2),x)=(2*m)!/(m!)^2*(sqrt(x^2+a^2)/a^2*Sum((-1)^(m-r+1)*r!*(r-1)!/2/(2*r)!/(4*a^2)^(m-r)/x^(2*r),r=1..m)+(-1)^(m+1)/2^(2*m)/a^(2*m+1)*log((sqrt(x^2+a^2)+a)/x))", "400"},
                { "sqrt(X)=sqrt(c)*abs(x+b/2/c)", "400"},
                { "Int(1/(a+b*x+c*x^2)^n/sqrt((a+b*x+c*x^2)),x)=2*(2*c*x+b)*sqrt((a+b*x+c*x^2))/(2*n-1)/(4*a*c-b^2)/(a+b*x+c*x^2)^n+2*(4*c/(4*a*c-b^2))*(n-1)/(2*n-1)*Int(1/(a+b*x+c*x^2)^(n-1)/sqrt((a+b*x+c*x^2)),x)", "400"},
                { "Int((a+b*x+c*x^2)^n*sqrt(a+b*x+c*x^2),x)=(2*n+2)!/((n+1)!)^2/(4*(4*c/(4*a*c-b^2)))^(n+1)*((4*c/(4*a*c-b^2))*(2*c*x+b)*sqrt(a+b*x+c*x^2)/c*Sum(r!*(r+1)!*(4*(4*c/(4*a*c-b^2))*(a+b*x+c*x^2))^r/(2*r+2)!,r=0..n) + Int(1/sqrt(a+b*x+c*x^2),x))", "400"},
                { "Int(sqrt(x/(a^3-x^3)),x)=2/3*arcsin((x/a)^(3/2))", "400"},
                { "Int(x^m*sin(a*x),x)=cos(a*x)*Sum((-1)^(r+1)*m!/(m-2*r)!*x^(m-2*r)/a^(2*r+1),r=0..floor(m/2))+sin(a*x)*Sum((-1)^r*m!/(m-2*r-1)!*x^(m-2*r-1)/a^(2*r+2),r=0..floor((m-1)/2))", "400"},
                { "Int(x^m*cos(a*x),x)=sin(a*x)*Sum((-1)^r*m!/(m-2*r)!*x^(m-2*r)/a^(2*r+1),r=0..floor(m/2))+cos(a*x)*Sum((-1)^r*m!/(m-2*r-1)!*x^(m-2*r-1)/a^(2*r+2),r=0..floor((m-1)/2))", "400"},
                { "Int(x^n*arccsc(a*x),x)=x^(n+1)/(n+1)*arccsc(a*x)+1/(n+1)*Int(x^n/sqrt(a^2*x^2-1),x)", "400"},
                { "Int(1/x^2*log((x+a)/(x-a)),x)=1/x*log((x-a)/(x+a))-1/a*log((x^2-a^2)/x^2)+(2*a^(m+1))/(m+1)*Sum(1/(m-2*r+2)*(x/a)^(m-2*r+2),r=1..floor((m+1)/2))", "400"},
                { "Int(1/x^2*log((x+a)/(x-a)),x)=1/x*log((x-a)/(x+a))-1/a*log((x^2-a^2)/x^2)+(2*a^(m+1))/(m+1)*Sum(1/(m-2*r+2)*(x/a)^(m-2*r+2),r=1..floor((m+1)/2))", "400"},
                { "Int(log((a+b*x+c*x^2)),x)=(x+b/2/c)*log(a+b*x+c*x^2)-2*x+sqrt(b^2-4*a*c)/c*arctanh((2*c*x+b)/sqrt(b^2-4*a*c))", "400"},
                { "Int(1/(a*exp(m*x)+b*exp(-m*x)),x)=1/m/sqrt(a*b)*arctan(exp(m*x)*sqrt(a/b))", "400"},
                { "Int(exp(a*x)*(cos(x))^m*(sin(x))^n,x)=exp(a*x)*(cos(x))^(m-1)*(sin(x))^n*(a*cos(x)+(m+n)*sin(x))/((m+n)^2+a^2)-n*a/((m+n)^2+a^2)*Int(exp(a*x)*(cos(x))^(m-1)*(sin(x))^(n-1),x)+(m-1)*(m+n)/((m+n)^2+a^2)*Int(exp(a*x)*(cos(x))^(m-2)*(sin(x))^n,x)", "400"},
                { "Int(x^(-p+1)*BesselJ(p,x),x)=-x^(-p+1)*BesselJ(p-1,x)", "400"},
                { "Int(x^(m-1)/(1+x^n),x=0..infinity)=Pi/n/sin(m*Pi/n)", "400"},
                { "Int(x^a/(m+x^b)^c,x=0..infinity)=m^((a+1-b*c)/b)/b*GAMMA((a+1)/b)*GAMMA(c-(a+1)/b)/GAMMA(c)", "400"},
                { "Int((cos(a*x)-cos(b*x))/x,x=0..infinity)=log(abs(b/a))", "400"},
                { "Int(1/(1+tan(x)^m),x=0..Pi/2)=Pi/4", "400"},
                { "Int(exp(-a*x^2-b/x^2),x=0..infinity)=sqrt(Pi/a)/2*exp(-2*sqrt(a*b))", "400"}
        };

        // Input Format for the math
        private static final int MATHML_SOURCE = 0;
        /**
         * The source codes decide whether expressions are sent wrapped in
         * MathML:-ExportPresentation or sent as plain text.
         */
        private static final int DOTM_SOURCE = 1;

        // Output Format for the math
        private static final int GIF_TARGET = 0;
        /**
         * These codes only choose which WmiMathTools method processResult calls; they are never
         * passed to WmiMathToolsFormatter, whose own codes number differently.
         */
        private static final int BYTE_ARRAY_TARGET = 1;
        private static final int IMAGE_TARGET = 2;
        private static final int TYPEMK_TARGET = 3;
        private static final int DIMENSIONS_TARGET = 4;

        /**
         * Static, so every test instance shares it; runTests resets it to 1, and processResult
         * advances it once per case.
         */
        private static int outputFileCounter;
        /**
         * Set by the constructor to the user.home directory plus the file separator, and used as
         * the prefix of the GIF output names.
         */
        private static String homeDir;

        /**
         * Defaults used until runTests parses its arguments.
         */
        private int inputFormat = MATHML_SOURCE;
        private int outputFormat = GIF_TARGET;
        private boolean disableStretchy = false;

        /**
         * Built in the constructor, with this object as the handler's owner; processSet and
         * processGet delegate to it.
         */
        private SetGetHandler setGetHandler;
        private KernelConnection kernelConnection = null;
        /**
         * Starts at -999, and nothing in this class assigns it, so getKernelID and restart use
         * this value.
         */
        private int kernelID = -999;

        public KernelConnection getConnection()
        {
            return kernelConnection;
        }

        public int getKernelID()
        {
            return kernelID;
        }

        /**
         * Sends the "restart;" command for getKernelID() with a new KernelAdapter as its listener.
         */
        public void restart()
        {
            KernelProxy.getInstance().evaluate(getKernelID(), new KernelAdapter(), "restart;");
        }

        public void processConnection(KernelConnectionEvent e)
        {
            // Only a connection event whose kernel state equals 1 triggers the "gc();" evaluation,
            // with this object as its listener.
            if(e.getKernelState() == 1){
                KernelProxy.getInstance().evaluate(getKernelID(), this, "gc();");
            }
        }

        public void processDisconnection(KernelConnectionEvent e)
        {
        }

        /**
         * The argument must be non-null, because a change listener is added to its interface
         * properties right away.
         */
        public void setConnection(KernelConnection kernelConnection) {
        this.kernelConnection = kernelConnection;
        this.kernelConnection.getInterfaceProperties().addChangeListener(new KernelInterfacePropertiesChangeAdapter());
        }

        public boolean processError(KernelEvent ke)
        {
            // Kernel errors are printed to standard output and reported as handled.
            System.out.println(ke.getText());
            return true;
        }


        public boolean processJava(KernelEvent ke)
        {
            // Java callbacks from the kernel are handed to the shared JavaCallbackListener, which
            // decides the return value.
            return JavaCallbackListener.processJava(ke);
        }

        public boolean processChar(KernelEvent ke)
        {
            // Prints the data of the event Dag's first child.
            System.out.println(ke.getDag().getChild(0).getData());
            return true;
        }

        public boolean processRealMath(KernelEvent ke)
        {
            // Returns false, so real-math events are left unhandled.
            return false;
        }

        public boolean processSet(KernelEvent ke)
        {
            // Set and get requests are forwarded to setGetHandler and always reported as handled.
            setGetHandler.processSetHandler(ke);
            return true;
        }

        public boolean processGet(KernelEvent ke)
        {
            setGetHandler.processGetHandler(ke);
            return true;
        }

        /**
         * Expects three arguments: the input type, output type and stretchy flag, each in the
         * key=value form that runTests reads.
         */
        public static void main(String[] args)
        {
            WmiMathToolsTest mathTest = new WmiMathToolsTest();
            mathTest.runTests(testData, args[0], args[1], args[2]);
        }

        public WmiMathToolsTest()
        {
            // The handler is created before any kernel connection exists, so set and get events
            // can be served as soon as runTests connects.
            setGetHandler = new SetGetHandler(this);
            // Place output files in user.home
            homeDir = (System.getProperty("user.home"))+(System.getProperty("file.separator"));
        }

         /**
          * Parses the options, opens a kernel connection, then evaluates every row of data on the
          * first kernel and converts each result in order.
          */
         public void runTests(String[][] data, String inputType, String outputType, String stretchy)
        {

            // Define Input/Output types
            String inType = inputType.substring(inputType.indexOf("=")+1);
            // Keeps the text after the first "=", so "out=gif" gives "gif"; with no "=", indexOf
            // returns -1 and the whole string is kept.
            String outType = outputType.substring(outputType.indexOf("=")+1);
            String stretchyModels = stretchy.substring(stretchy.indexOf("=")+1);

            // Define Input format
            if (inType.toLowerCase().equals("mathml")) {
                // Any input value other than "mathml", in any case, selects dotM.
                inputFormat = MATHML_SOURCE;
            } else {
                inputFormat = DOTM_SOURCE;
            }

            // Define output format
            if (outType.toLowerCase().equals("gif")) {
                outputFormat = GIF_TARGET;
            } else if (outType.toLowerCase().equals("bytearray")) {
                outputFormat = BYTE_ARRAY_TARGET;
            } else if (outType.toLowerCase().equals("image")) {
                outputFormat = IMAGE_TARGET;
            } else if (outType.toLowerCase().equals("typemk")) {
                outputFormat = TYPEMK_TARGET;
            } else {
                // Any unrecognised output value falls through to the dimensions report.
                outputFormat = DIMENSIONS_TARGET;
            }

            // Set whether stretchy operators are disabled
            if (stretchyModels.toLowerCase().equals("true")) {
                // Only "true", in any case, disables stretchy operators; any other value enables
                // them.
                disableStretchy = true;
            } else {
                disableStretchy = false;
            }

            // Open kernel connection
            KernelProxy kernelProxy = KernelProxy.getInstance();
            // This object becomes the connection's listener.
            kernelProxy.createKernelConnection(this);

            // Loop through all test data
            outputFileCounter = 1;

            // Rows run in order, and each conversion finishes before the next evaluation because
            // process is called on a BlockingEvaluation.
            for(int i = 0; i < data.length; i++) {
                TestCommand evaluation = null;
                // Send the evaluation as MathML (if thats required)
                if (inputFormat == MATHML_SOURCE) {
                    // In MathML mode the kernel wraps the expression in
                    // MathML:-ExportPresentation, so the lprinted result is MathML text.
                    evaluation = new TestCommand("MathML:-ExportPresentation("+data[i][0]+");", kernelProxy.getKernelIDs()[0], this);

                } else {  // else it is Maple2D-Math
                    evaluation = new TestCommand(data[i][0]+";", kernelProxy.getKernelIDs()[0], this);
                }

                // Get the resulting math here as lprint string
                evaluation.process();
                // The result must be non-null and at least two characters long for the substring
                // below, for example "\"x+1\"" becomes x+1.
                String evalMath = evaluation.getLPrintResult();
                // Remove outer quotes returned from lprint (in order to treat as Maple string)
                String quoteFreeString = evalMath.substring(1, evalMath.length()-1);
                // Widths are read from the static testData, not from the data argument, so passing
                // another array needs matching rows there.
                processResult(quoteFreeString);
            }
        }

        /**
         * Errors from any conversion are printed and do not stop later cases.
         */
        private void processResult(String result) {

            try {
                // outputFileCounter starts at 1 and picks both the width row in testData and the
                // output file suffix. It advances after every case, whether or not an
                // exception occurs.
                int maxWidth = Integer.parseInt(testData[outputFileCounter-1][1]);

                // The byte-array, image and TypeMK branches ignore inputFormat: the byte-array
                // call always parses dotM, and the image and TypeMK calls always parse MathML.
                if (outputFormat == GIF_TARGET) {
                    // Send to GIF file
                    if (inputFormat == MATHML_SOURCE) {
                        // Output names use the counter, so the first case writes
                        // MathToolsResult_1.gif under homeDir.
                        WmiMathTools.convertMathMLToGIF(result, maxWidth, homeDir+"MathToolsResult_"+outputFileCounter+".gif", disableStretchy);
                    } else {
                        WmiMathTools.convertDotMToGIF(result, maxWidth, homeDir+"MathToolsResult_"+outputFileCounter+".gif", disableStretchy);
                    }

                } else if (outputFormat == BYTE_ARRAY_TARGET) {
                     // Send to Byte Array
                    WmiMathTools.convertMathToByteArray(result, maxWidth, disableStretchy);

                } else if (outputFormat == IMAGE_TARGET) {
                    // Send to Image
                    WmiMathTools.convertMathMLToImage(result, maxWidth, disableStretchy);

                } else if (outputFormat == TYPEMK_TARGET) {  // TYPEMK_TARGET
                    // Send to TypeMK
                    String tmkResult = WmiMathTools.convertMathMLToTypeMK(result);
                    // The TypeMK output goes only to standard output.
                    System.out.println(tmkResult);

                } else if ((inputFormat == MATHML_SOURCE) && (outputFormat == DIMENSIONS_TARGET)) {
                    // Both dimension branches make the same call, because getImageDimensions
                    // itself detects MathML with isMathML; both print baseline, width and height.
                    int[] imageDimensions = WmiMathTools.getImageDimensions(result, maxWidth, null, disableStretchy);
                    System.out.println(imageDimensions[0]+", "+imageDimensions[1]+ ", " +imageDimensions[2]);

                } else {  // getImageDimensions() from dotM
                    int[] imageDimensions = WmiMathTools.getImageDimensions(result, maxWidth, null, disableStretchy);
                    System.out.println(imageDimensions[0]+", "+imageDimensions[1]+ ", " +imageDimensions[2]);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                outputFileCounter++;
            }

        }

        /**
         * Sends one command to a kernel as a BlockingEvaluation and keeps both the raw Dag result
         * and its lprint string.
         */
        protected static class TestCommand extends BlockingEvaluation
        {
            String command = null;
            /**
             * Stays null until update finds a non-null Dag result.
             */
            String lprintedResult = null;
            Dag dagResult = null;

            protected TestCommand(String cmd, int kernelId, WmiMathToolsTest listener)
            {
                // The test listener is passed to the base evaluation as its listener.
                super(kernelId, listener);
                command = cmd;
            }

            public String getCommand()
            {
                return command;
            }

            /**
             * Casts the evaluation result to Dag and lprints it; a null result leaves both fields
             * null.
             */
            public void update()
            {
                // Get the result of the expression evaluation.
                dagResult = (Dag) getResult();
                if (dagResult != null) {
                    // Get the lprint string for the dag result
                    lprintedResult = DagBuilder.lPrint(dagResult);
                }
            }

            public String getLPrintResult() {
                return lprintedResult;
            }

            public Dag getDagResult() {
                return dagResult;
            }

        }

    }

    /**
     * Formats a math model into a picture instead of HTML: exportPositionedView draws the view
     * into an image and, depending on the target, writes a GIF file, keeps JPEG bytes, or just
     * keeps the image and its metrics.
     */
    protected static class WmiMathToolsFormatter extends WmiHTMLFormatter
    {

        // Output targets for the math
        private static final int GIF_TARGET = 0;
        /**
         * Each conversion chooses one of these codes; IMAGE_TARGET and DIMENSIONS_TARGET get no
         * extra output step in exportPositionedView.
         */
        private static final int BYTE_ARRAY_TARGET = 1;
        private static final int IMAGE_TARGET = 2;
        private static final int DIMENSIONS_TARGET = 3;

        /**
         * Added on both the left and the right of the drawn view, so the image is 6 pixels wider
         * than the clamped view width.
         */
        private static final int HORIZONTAL_PADDING = 3; // In pixels

        /**
         * Fixed at construction, and read by exportPositionedView to choose the output step.
         */
        private int target;
        private boolean disableStretchyOps;
        /**
         * These hold the results of the last exportPositionedView call; before it runs they are
         * null or 0.
         */
        private byte[] imageData = null;
        private BufferedImage image = null;
        private int baseline = 0, height = 0, width = 0;

        /**
         * The document view is passed to WmiHTMLFormatter, and the stretchy flag is stored on this
         * instance.
         */
        public WmiMathToolsFormatter(WmiMathDocumentView docView, int target, boolean disableStretchyOps)
        {
            super(docView);
            this.target = target;
            this.disableStretchyOps = disableStretchyOps;
        }

        /**
         * @see WmiHTMLFormatter#preFormat()
         */
        protected void preFormat() throws IOException, WmiNoReadAccessException
        {
        }

        /**
         * @see WmiHTMLFormatter#postFormat()
         */
        protected void postFormat() throws IOException
        {
        }

        /**
         * Non-null only after a BYTE_ARRAY_TARGET export whose JPEG encoding succeeded.
         */
        public byte[] getImageData() {
            return imageData;
        }

        public BufferedImage getImage() {
            return image;
        }
      
        public int getBaseline() {
            return baseline;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        /**
         * Returns the static width set through setMaxWidth, which all formatter instances share.
         */
        public static int getMaxWidth()
        {
            return maxWidth;
        }


        /**
         * Renders a line-broken paragraph view through exportPositionedView().
         *
         * @param paraView
         * @param filename
         * @throws WmiCancelException
         * @throws WmiNoReadAccessException
         */
        protected void formatLinebrokenMathView(WmiParagraphView paraView, String filename) throws WmiCancelException, WmiNoReadAccessException
        {
            // Push the correct paragraph offset onto the current render path
            // before passing it to the exportPositionedView() method
            WmiRenderPath renderPath = new WmiRenderPath(docView);
            // Pushing the negated paragraph offsets cancels the paragraph's own position, so it
            // draws from the image origin; the pop after the export restores the path.
            renderPath.push(-paraView.getHorizontalOffset(), -paraView.getVerticalOffset());

            this.exportPositionedView(paraView, renderPath, filename);

            renderPath.pop();

        }


        protected void exportPositionedView(WmiPositionedView view, WmiRenderPath renderPath, String filename)
            throws WmiNoReadAccessException, WmiCancelException
        {

            // Write all view contents to a buffered image
            image = drawViewToImage(view, renderPath, getMaxWidth());
            // Read after drawViewToImage has called setWidth(imgWidth) and setHeight(paddedHeight)
            // on the same view, so they report those values.
            baseline = view.getBaseline();
            height = view.getHeight();
            width = view.getWidth();

            // The GIF target writes the image through createImageFile, and its boolean result is
            // not checked here.
            if (this.target == GIF_TARGET) {
                // Convert image to gif file
                createImageFile(image, filename);

            } else if (this.target == BYTE_ARRAY_TARGET) {
                // Convert image to byte array
                try {
                    ByteArrayOutputStream bArrayOutputStream = new ByteArrayOutputStream();
                    // ImageIO encodes the image as JPEG in memory; on an IOException the trace is
                    // printed and imageData keeps its previous value.
                    ImageIO.write(image, "jpeg", bArrayOutputStream);
                    imageData = bArrayOutputStream.toByteArray();

                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }


        /**
         * Draws the specified view to a buffered image and returns the buffered image object.
         *
         * @param positionedView    contains contents to render
         * @param renderPath    specifies the rendering path for the view
         * @param maxWidth      max allowable horizontal width of the image
         * @return the rendered image
         * @throws WmiNoReadAccessException
         */
        public BufferedImage drawViewToImage(WmiPositionedView positionedView, WmiRenderPath renderPath, int maxWidth)
            throws WmiNoReadAccessException
        {

            BufferedImage image = null;
            // For example, a view 800 wide with maxWidth 400 gives imgWidth 400.
            int imgWidth = Math.min(positionedView.getWidth(), maxWidth);
            int imgHeight = positionedView.getHeight();

            // If we are unable to keep image aspect ratio, then increase the height to compensate
            if (positionedView.getWidth() > maxWidth) {
                // Continuing that example, a height of 100 becomes round(100 * 800 / 400) = 200; a
                // view no wider than maxWidth keeps its height.
                imgHeight = (int) Math.round(imgHeight * ((1.0 * positionedView.getWidth()) / maxWidth));
            }

            // We add some padding to the height value here, a 10% margin
            // split between top and bottom
            int paddedHeight = (int)Math.round(imgHeight*1.1);

            // Allocate a blank buffered image and update its attributes
            image = WmiImageUtilities.createImageObject(imgWidth + (2*HORIZONTAL_PADDING), paddedHeight);
            // The view's own size is overwritten, so later getWidth and getHeight calls on it
            // return these values.
            positionedView.setWidth(imgWidth);
            positionedView.setHeight(paddedHeight);

            // Get the graphics2D object to draw the view to the image
            Graphics2D g2D = image.createGraphics();

            // The bounds cover the whole padded image, for example 406 by 220 in the example
            // above.
            Rectangle imageBounds = new Rectangle(image.getWidth(), image.getHeight());

            // Must draw a white background (i.e. supercedes any alpha saved with the bitmap)
            WmiMathDocumentView docView = positionedView.getDocumentView();
            // Color index 0 of the document view is used as the background, or white when the view
            // has no document view.
            g2D.setPaint(((docView != null) ? docView.getColor(0) : Color.WHITE));
            g2D.fill(new Rectangle2D.Double(0, 0, imageBounds.getWidth(), imageBounds.getHeight()));

            // turn off conversion to screen coordinates DPI, this is for a bitmap, not a screen display
            renderPath.setScreenDraw(false);
            // Text is drawn without glyph vectors for the bitmap, along with the screen-draw
            // setting above.
            renderPath.drawStringsWithGlyphVectors(false);

            // translate the render path to put the view in the center of the image
            g2D.translate(HORIZONTAL_PADDING, (paddedHeight - imgHeight)/2);
            // With the earlier numbers, the drawing is shifted 3 pixels right and (220 - 200) / 2
            // = 10 pixels down; integer division drops half pixels, so 55 - 50 gives 2.
            positionedView.draw(g2D, renderPath, imageBounds);

            // The caller keeps this image; exportPositionedView stores it in the image field.
            return image;

        }


        /**
         * Returns true when either the GIF or the JPEG fallback was written.
         */
        protected boolean createImageFile(BufferedImage image, String filename)
            throws WmiCancelException
        {
            boolean imageExported = false;

            // GIF export is tried first. A JPEG written through ImageIO to getNextImageFile(1) is the
            // fallback, and true means either one succeeded.
            imageExported = WmiImageUtilities.exportToGIF(image, new File(getFilename()).getAbsolutePath());
            // The JPEG fallback runs only if exportToGIF returned false.
            if (!imageExported) {
                File imageFile = getNextImageFile(1);

                try {
                    // ImageIO.write returns false when no JPEG writer is found, and other failures
                    // are printed, so the result stays false in both cases.
                    imageExported = ImageIO.write(image, "jpeg", imageFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return imageExported;

        }

    }

}
