/*
 * Export action for math wrapper models: on open it hands the model to the formatter's
 * writeMathModel, and closing does nothing. Returning false keeps processModel from visiting the
 * model's children.
 */
package com.tallezo.mathdoc.io;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.math.WmiMathWrapperModel;

import java.io.IOException;

public class WmiGenericMathExportAction
    implements WmiExportAction
{

    public WmiGenericMathExportAction()
    {
    }

    public void openModel(WmiExportFormatter formatter, WmiModel model)
        throws WmiNoReadAccessException, IOException
    {
        // Models of other types produce no output, and neither does a null formatter or model.
        if(model != null && formatter != null && model instanceof WmiMathWrapperModel)
            formatter.writeMathModel((WmiMathWrapperModel)model);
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
