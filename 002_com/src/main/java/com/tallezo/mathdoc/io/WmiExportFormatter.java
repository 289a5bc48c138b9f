/*
 * Base for exporters that write a document model to a Writer. The public format entry sets the
 * writer and root model through beginFormat and installs a default encoder if none was set. It
 * then runs the subclass format(). Once beginFormat succeeds, endFormat always follows: it
 * flushes, optionally closes the writer, and clears the writer, root model and encoder. During a
 * run, writeText encodes text containing non-ASCII characters before writing, pushWriter and
 * popWriter redirect output temporarily, and registered observers receive begin, end, error and
 * unrecognized-tag notices.
 */
package com.tallezo.mathdoc.io;

import com.tallezo.mathdoc.controller.WmiViewFactory;
import com.tallezo.mathdoc.exception.WmiFormatException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.mathdoc.model.WmiModelUtil;
import com.tallezo.mathdoc.model.WmiParagraphModel;
import com.tallezo.mathdoc.model.WmiTextModel;
import com.tallezo.mathdoc.model.math.WmiMathModel;
import com.tallezo.mathdoc.util.WmiNamedWriter;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiParagraphView;
import com.tallezo.mathdoc.view.WmiPositionedView;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.util.RuntimeLocale;
import com.tallezo.util.encoder.AbstractStringEncoder;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public abstract class WmiExportFormatter
{

    /**
     * Created on the first registration; while null, the report methods notify no one.
     */
    private List observers;
    /**
     * Cleared by endFormat, so an encoder set before one run does not carry over to the next; that
     * run falls back to createDefaultEncoder.
     */
    private AbstractStringEncoder encoder;
    private Writer writer;
    /**
     * Holds the writers displaced by pushWriter, innermost last; created on first push.
     */
    private Stack writerStack;
    protected WmiModel rootModel;
    public static final int FORMAT_SUCCESS = 0;
    public static final int FORMAT_FAILURE = -1;
    public static final int FORMAT_CANCEL = -2;
    /**
     * Only stored and returned by this class.
     */
    private boolean clipboardAction;
    static Class class$com$tallezo$mathdoc$io$WmiExportFormatter; /* synthetic field */
    static Class class$com$tallezo$mathdoc$model$WmiParagraphModel; /* synthetic field */

    protected WmiExportFormatter()
    {
        encoder = null;
        clipboardAction = false;
    }

    /**
     * Does nothing when no writer is set, for example after endFormat has cleared it.
     */
    protected void flushBuffer()
        throws IOException
    {
        if(writer != null)
            writer.flush();
    }

    /**
     * The null checks come before the lock query, so a null model fails with NullPointerException.
     * The root must hold a lock for mode 0 or mode 1, or read access is refused.
     */
    protected void beginFormat(Writer writer, WmiModel rootModel)
        throws WmiFormatException, WmiNoReadAccessException
    {
        if(rootModel == null)
            throw new NullPointerException("model is null");
        if(writer == null)
            throw new NullPointerException("writer is null");
        if(!WmiModelLock.hasLock(rootModel, 0) && !WmiModelLock.hasLock(rootModel, 1))
            throw new WmiNoReadAccessException(rootModel);
        // Fields are assigned only after every check passes, so a rejected call leaves the
        // previous state untouched.
        this.writer = writer;
        this.rootModel = rootModel;
    }

    protected void endFormat(boolean keepWriterOpen)
        throws IOException
    {
        // Every pushWriter must have been matched by a popWriter before the run ends.
        assert writerStack == null || writerStack.isEmpty() : "writers remaining on writer stack";
        // The nested finally blocks close the writer even when flushing fails, and clear the
        // fields even when closing fails.
        try
        {
            try
            {
                flushBuffer();
            }
            finally
            {
                if(!keepWriterOpen)
                    writer.close();
            }
        }
        finally
        {
            // With the encoder cleared, the next run uses createDefaultEncoder unless setEncoder
            // is called again first.
            writer = null;
            rootModel = null;
            encoder = null;
        }
    }

    protected final WmiModel getRootModel()
    {
        return rootModel;
    }

    /**
     * Returns null unless the current writer is a WmiNamedWriter. Because pushWriter replaces the
     * writer, this reflects the innermost writer.
     */
    protected String getFilename()
    {
        String name = null;
        if(writer instanceof WmiNamedWriter)
            name = ((WmiNamedWriter)writer).getFilename();
        return name;
    }

    protected final AbstractStringEncoder getEncoder()
    {
        return encoder;
    }

    /**
     * The call is silently ignored when canSetEncoder returns false.
     */
    public final void setEncoder(AbstractStringEncoder encoder)
    {
        if(canSetEncoder())
            this.encoder = encoder;
    }

    protected AbstractStringEncoder createDefaultEncoder()
    {
        return RuntimeLocale.getExportEncoder();
    }

    public abstract boolean canSetEncoder();

    public boolean setOptions()
    {
        return true;
    }

    /**
     * Only usable during a run; outside one rootModel is null and this call throws
     * NullPointerException.
     */
    public final WmiMathDocumentModel getDocument()
    {
        return rootModel.getDocument();
    }

    /**
     * Prints the trace, then wraps the exception's text together with the current writer.
     */
    protected final void throwFormatException(Exception ex)
        throws WmiFormatException
    {
        ex.printStackTrace();
        throw new WmiFormatException(ex.toString(), writer);
    }

    /**
     * Saves the current writer, which may be null, and makes the new one current until popWriter.
     */
    public final void pushWriter(Writer writer)
    {
        if(writerStack == null)
            writerStack = new Stack();
        writerStack.push(this.writer);
        this.writer = writer;
    }

    /**
     * Flushes and closes the pushed writer before restoring the previous one, so the pushed writer
     * cannot be reused afterwards.
     */
    public final void popWriter()
        throws IOException
    {
        if(writerStack == null || writerStack.isEmpty())
            throw new IllegalStateException("writer stack is empty -- can't pop");
        if(writer != null)
        {
            writer.flush();
            writer.close();
        }
        writer = (Writer)writerStack.pop();
    }

    /**
     * Public entry; the writer is closed when the run ends.
     */
    public final int format(Writer writer, WmiModel rootModel)
        throws WmiFormatException, WmiNoReadAccessException
    {
        return format(writer, rootModel, false);
    }

    private int format(Writer writer, WmiModel rootModel, boolean keepWriterOpen)
        throws WmiFormatException, WmiNoReadAccessException
    {
        beginFormat(writer, rootModel);
        if(encoder == null)
            encoder = createDefaultEncoder();
        // Starts at -1 (FORMAT_FAILURE). Any exception from format() is printed and swallowed, so
        // the caller sees -1 instead of the exception. Exceptions from beginFormat propagate
        // before endFormat is reached.
        int result = -1;
        try
        {
            result = format();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                endFormat(keepWriterOpen);
            }
            catch(IOException exception)
            {
                // An IOException from flushing or closing is rethrown as WmiFormatException.
                throwFormatException(exception);
            }
        }
        return result;
    }

    /**
     * Runs newWriterFormatter on the other formatter's current writer with keepWriterOpen true.
     * The shared writer is flushed but stays open for the first formatter. Its encoder is copied
     * when allowed; if that encoder is null, the new run falls back to the default.
     */
    protected static int formatUsingExistingWriter(WmiExportFormatter usePreviousWriterFormatter, WmiExportFormatter newWriterFormatter, WmiModel rootModel)
        throws WmiFormatException, WmiNoReadAccessException
    {
        if(newWriterFormatter.canSetEncoder())
            newWriterFormatter.setEncoder(usePreviousWriterFormatter.getEncoder());
        return newWriterFormatter.format(usePreviousWriterFormatter.writer, rootModel, true);
    }

    protected abstract int format()
        throws WmiFormatException, WmiNoReadAccessException;

    protected abstract boolean ignoreHiddenModels();

    public void openCompositeModel(WmiModelTag tag)
        throws IOException
    {
    }

    public void closeCompositeModel(WmiModelTag tag)
        throws IOException
    {
    }

    public abstract void writeMathModel(WmiMathModel wmimathmodel)
        throws WmiNoReadAccessException, IOException;

    public abstract void writeTextModel(WmiTextModel wmitextmodel)
        throws WmiNoReadAccessException, IOException;

    public abstract void writeAttribute(Object obj, Object obj1)
        throws IOException;

    /**
     * Goes through transformForTextOutput, which subclasses may override; writeBinary writes its
     * string unchanged.
     */
    public final void writeText(String text)
        throws IOException
    {
        writeBinary(transformForTextOutput(text));
    }

    public final void writeBinary(String content)
        throws IOException
    {
        // Needs an active writer; outside a run writer is null and this throws
        // NullPointerException.
        writer.write(content);
    }

    protected String transformForTextOutput(String text)
    {
        return encode(text);
    }

    /**
     * Returns the text unchanged when there is no encoder or every character is at most 127. For
     * example, "abc" is written as is, while "é" (code 233) passes through fromUnicode.
     */
    protected String encode(String text)
    {
        String result = text;
        if(encoder != null && shouldEncode(text))
            result = encoder.fromUnicode(text);
        return result;
    }

    /**
     * A single character above 127 is enough to trigger encoding; an empty string returns false.
     */
    protected boolean shouldEncode(String text)
    {
        for(int i = 0; i < text.length(); i++)
            if(127 < text.charAt(i))
                return true;

        return false;
    }

    /**
     * A null observer is ignored. The same observer added twice is notified twice. The result is
     * true in every case.
     */
    public boolean registerObserver(WmiFormatObserver observer)
    {
        if(observer != null)
        {
            if(observers == null)
                observers = new ArrayList();
            observers.add(observer);
        }
        return true;
    }

    public void reportModelError(WmiModel model, Object details)
    {
        if(observers != null)
        {
            for(int o = 0; o < observers.size(); o++)
            {
                WmiFormatObserver observer = (WmiFormatObserver)observers.get(o);
                observer.modelError(model, details);
            }

        }
    }

    protected void reportFormatBegin()
    {
        if(observers != null)
        {
            for(int o = 0; o < observers.size(); o++)
            {
                WmiFormatObserver observer = (WmiFormatObserver)observers.get(o);
                // getDocument needs the root model, so this only works between beginFormat and
                // endFormat.
                observer.formatBegin(getDocument());
            }

        }
    }

    protected void reportFormatEnd()
    {
        if(observers != null)
        {
            for(int o = 0; o < observers.size(); o++)
            {
                WmiFormatObserver observer = (WmiFormatObserver)observers.get(o);
                observer.formatEnd(getDocument());
            }

        }
    }

    protected void reportUnrecognizedTag(WmiModel model)
    {
        if(observers != null)
        {
            for(int o = 0; o < observers.size(); o++)
            {
                WmiFormatObserver observer = (WmiFormatObserver)observers.get(o);
                observer.unrecognizedModelTag(model);
            }

        }
    }

    /**
     * Composite models get their view directly from the factory, and leaf models are wrapped by
     * createTemporaryLeafView. The result is null when the document view has no factory. A
     * positioned view is laid out before it is returned.
     */
    protected WmiView modelToView(WmiModel model, WmiMathDocumentView docView)
        throws WmiNoReadAccessException
    {
        WmiView view = null;
        WmiViewFactory vFactory = docView.getViewFactory();
        if(vFactory != null)
            if(model instanceof WmiCompositeModel)
                view = vFactory.createView(model, docView);
            else
                view = createTemporaryLeafView(model, docView, vFactory);
        if(view instanceof WmiPositionedView)
            ((WmiPositionedView)view).layoutView();
        return view;
    }

    /**
     * Uses the nearest WmiParagraphModel ancestor, or a new paragraph model for the document when
     * there is none. The leaf view is created with a new WmiParagraphView as its parent and
     * appended to it, so the returned view is attached to a paragraph view.
     */
    private WmiView createTemporaryLeafView(WmiModel model, WmiMathDocumentView docView, WmiViewFactory vFactory)
        throws WmiNoReadAccessException
    {
        Object view = null;
        WmiCompositeModel parent = WmiModelUtil.findAncestorOfClass(model, class$com$tallezo$mathdoc$model$WmiParagraphModel != null ? class$com$tallezo$mathdoc$model$WmiParagraphModel : (class$com$tallezo$mathdoc$model$WmiParagraphModel = class$("com.tallezo.mathdoc.model.WmiParagraphModel")));
        WmiParagraphModel parModel = parent instanceof WmiParagraphModel ? (WmiParagraphModel)parent : new WmiParagraphModel(getDocument());
        WmiParagraphView parView = new WmiParagraphView(parModel, docView);
        view = vFactory.createView(model, parView);
        parView.appendView((WmiView)view);
        return ((WmiView) (view));
    }

    public boolean isClipboardAction()
    {
        return clipboardAction;
    }

    public void setClipboardAction(boolean clipboardAction)
    {
        this.clipboardAction = clipboardAction;
    }

    /**
     * Loads a class by name; a missing class is raised as NoClassDefFoundError carrying the
     * original exception as its cause.
     */
    static Class class$(String s)
    {
        try {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }
}
