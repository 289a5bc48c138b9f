/*
 * Exporter that walks the model tree and dispatches each node to a WmiExportAction looked up by
 * the node's tag. Its format() reports begin, then calls preFormat, processModel on the root and
 * postFormat, and finally reports end. An IOException in any of those three steps is logged and
 * yields -1. Subclasses fill the tag table in hashActions.
 */
package com.tallezo.mathdoc.io;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiFormatException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.mathdoc.model.WmiTextModel;

import java.io.IOException;
import java.util.HashMap;

public abstract class WmiHashedExportFormatter extends WmiExportFormatter
{

    private HashMap actionTable;

    /**
     * hashActions runs from this constructor before subclass field initializers, so it must not
     * rely on subclass fields.
     */
    protected WmiHashedExportFormatter()
    {
        actionTable = new HashMap();
        hashActions();
    }

    protected abstract void hashActions();

    /**
     * A later action for the same tag replaces the earlier one.
     */
    protected void addAction(WmiModelTag tag, WmiExportAction action)
    {
        actionTable.put(tag, action);
    }

    protected WmiExportAction getFormatAction(WmiModelTag tag)
    {
        return (WmiExportAction)actionTable.get(tag);
    }

    protected boolean isModelVisible(WmiModel model)
        throws WmiNoReadAccessException
    {
        return model.isVisible();
    }

    protected void preFormat()
        throws IOException
    {
    }

    protected void postFormat()
        throws IOException
    {
    }

    /**
     * When ignoreHiddenModels is true, a hidden model is skipped together with its subtree. For a
     * known tag the order is openModel, then the children, then closeModel; an unknown tag is
     * reported and its children are not visited.
     */
    public void processModel(WmiModel model)
        throws WmiNoReadAccessException, IOException
    {
        if(ignoreHiddenModels() && !isModelVisible(model))
            return;
        WmiModelTag tag = model != null ? model.getTag() : null;
        if(tag == null)
        {
            reportModelError(model, "Could not identify model tag.");
        } else
        {
            boolean allowChildren = false;
            WmiExportAction action = getFormatAction(tag);
            if(action != null)
            {
                allowChildren = action.processChildModels();
                action.openModel(this, model);
            } else
            {
                reportUnrecognizedTag(model);
            }
            // Children are visited only when the action allows it and the model is composite.
            if(allowChildren && (model instanceof WmiCompositeModel))
            {
                WmiCompositeModel node = (WmiCompositeModel)model;
                for(int i = 0; i < node.getChildCount(); i++)
                    processModel(node.getChild(i));
            }
            if(action != null)
                action.closeModel(this, model);
        }
    }

    protected int format()
        throws WmiFormatException, WmiNoReadAccessException
    {
        WmiModel doc = getRootModel();
        int result = 0;
        reportFormatBegin();
        try
        {
            preFormat();
            processModel(doc);
            postFormat();
        }
        catch(IOException ex)
        {
            WmiErrorLog.log(ex);
            result = -1;
        }
        reportFormatEnd();
        return result;
    }

    /**
     * Writes the pair as name=value, for example ("size", 12) becomes size=12. Both sides are
     * encoded, but the equals sign is written raw.
     */
    public void writeAttribute(Object value1, Object value2)
        throws IOException
    {
        writeText(value1.toString());
        writeBinary("=");
        writeText(value2.toString());
    }

    public void writeTextModel(WmiTextModel textModel)
        throws WmiNoReadAccessException, IOException
    {
        writeText(textModel.getText());
    }
}
