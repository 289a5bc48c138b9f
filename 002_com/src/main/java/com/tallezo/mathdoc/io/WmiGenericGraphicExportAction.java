/*
 * Export action for graphic models. On open it announces the model's tag through
 * openCompositeModel and writes the graphic, the latter only when the formatter also implements
 * WmiGraphicExportFormatter. On close it emits the matching closeCompositeModel. Children are not
 * traversed.
 */
package com.tallezo.mathdoc.io;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;

import java.io.IOException;

public class WmiGenericGraphicExportAction
    implements WmiExportAction
{

    public WmiGenericGraphicExportAction()
    {
    }

    public void openModel(WmiExportFormatter formatter, WmiModel model)
        throws WmiNoReadAccessException, IOException
    {
        if(formatter != null && model != null)
        {
            formatter.openCompositeModel(model.getTag());
            // For other formatters, only the open and close tag calls produce output.
            if(formatter instanceof WmiGraphicExportFormatter)
                ((WmiGraphicExportFormatter)formatter).writeGraphic(model);
        }
    }

    public void closeModel(WmiExportFormatter formatter, WmiModel model)
        throws IOException
    {
        if(formatter != null && model != null)
            formatter.closeCompositeModel(model.getTag());
    }

    public boolean processChildModels()
    {
        return false;
    }
}
