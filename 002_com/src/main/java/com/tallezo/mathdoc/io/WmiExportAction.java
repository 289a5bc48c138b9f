/*
 * Contract for per-tag export handlers: the formatter calls openModel, walks the children only if
 * processChildModels returns true, then calls closeModel for the same model.
 */
package com.tallezo.mathdoc.io;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;

import java.io.IOException;

public interface WmiExportAction
{

    public abstract void openModel(WmiExportFormatter formatter, WmiModel model)
        throws WmiNoReadAccessException, IOException;

    public abstract void closeModel(WmiExportFormatter formatter, WmiModel model)
        throws WmiNoReadAccessException, IOException;

    public abstract boolean processChildModels();
}
