/*
 * Import action whose beginAction and endAction callbacks both do nothing with the parser or the
 * token.
 */
package com.tallezo.mathdoc.io;

public class WmiGenericIgnoreImportAction
    implements WmiImportAction
{

    public WmiGenericIgnoreImportAction()
    {
    }

    public void beginAction(WmiImportParser parser, Object token)
    {
    }

    public void endAction(WmiImportParser parser, Object productionTag)
    {
    }
}
