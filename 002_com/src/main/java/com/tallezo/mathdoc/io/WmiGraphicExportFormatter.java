/*
 * Capability a formatter can implement so that WmiGenericGraphicExportAction asks it to write
 * graphic models.
 */
package com.tallezo.mathdoc.io;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;

import java.io.IOException;

public interface WmiGraphicExportFormatter
{

    public abstract void writeGraphic(WmiModel wmimodel)
        throws WmiNoReadAccessException, IOException;
}
