/*
 * Export action for container models that writes nothing when a model opens or closes. It only
 * asks the traversal to visit the model's children, so the output comes from those children.
 */
package com.tallezo.mathdoc.io;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;

import java.io.IOException;

public class WmiContainerExportAction
    implements WmiExportAction
{

    public WmiContainerExportAction()
    {
    }

    public void openModel(WmiExportFormatter formatter, WmiModel model)
        throws WmiNoReadAccessException, IOException
    {
    }

    public void closeModel(WmiExportFormatter formatter, WmiModel model)
        throws WmiNoReadAccessException, IOException
    {
    }

    public boolean processChildModels()
    {
        // Returning true lets processModel recurse into the children between openModel and
        // closeModel.
        return true;
    }
}
