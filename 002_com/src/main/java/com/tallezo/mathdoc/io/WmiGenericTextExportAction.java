/*
 * Export action for text models: on open it passes the model to writeTextModel, and closing does
 * nothing. Returning false from processChildModels keeps the traversal from descending further.
 */
package com.tallezo.mathdoc.io;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiTextModel;

import java.io.IOException;

public class WmiGenericTextExportAction
    implements WmiExportAction
{

    public WmiGenericTextExportAction()
    {
    }

    public void openModel(WmiExportFormatter formatter, WmiModel model)
        throws WmiNoReadAccessException, IOException
    {
        // Non-text models and null arguments produce no output.
        if(formatter != null && model != null && model instanceof WmiTextModel)
            formatter.writeTextModel((WmiTextModel)model);
    }

    public void closeModel(WmiExportFormatter formatter, WmiModel model)
        throws WmiNoReadAccessException, IOException
    {
    }

    public boolean processChildModels()
    {
        return false;
    }
}
