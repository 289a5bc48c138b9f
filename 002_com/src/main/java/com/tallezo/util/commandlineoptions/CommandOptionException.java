package com.tallezo.util.commandlineoptions;

/**
 * A command line the parser or a handler cannot accept.
 */
public class CommandOptionException extends Exception
{
    private static final long serialVersionUID = 1L;

    public CommandOptionException( String message )
    {
        super( message );
    }
}
