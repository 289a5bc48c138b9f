/*
 * Keeps what option handlers have in common: the set of names a handler answers to and its help
 * text. By default a handler takes no arguments, and it allows concatenation only when it takes
 * exactly one argument and each of its names is one character long. Subclasses supply handle().
 */
package com.tallezo.util.commandlineoptions;

import java.util.HashSet;

public abstract class AbstractOptionHandler implements OptionHandler
{
    /**
     * A raw HashSet, so a name added twice is stored once, and the order that getOptionNames
     * returns is unspecified.
     */
    protected HashSet optionNames;
    protected String helpText;

    public AbstractOptionHandler()
    {
        this.optionNames = new HashSet();
    }

    public boolean isHandled( String tag )
    {
        return this.optionNames.contains(tag);
    }

    public int numArgs( )
    {
        return 0;
    }

    public boolean isConcatenationAllowed()
    {
        // This method defaults to 'turning on' concatenation if
        // both numArgs() == 1 and all option names for this option
        // are of length 1.
        boolean allowed = this.numArgs() == 1;
        if ( allowed ) {
            String optionName[] = this.getOptionNames();
            for ( int i = 0 ; i < optionName.length ; i++ )
            {
                // For example, names {"p"} with numArgs 1 give true. Names {"p", "geometry"} give
                // false once "geometry" is reached. With no names at all, the loop never runs and
                // the result stays true.
                allowed = ( optionName[i].length() == 1 );
                if ( !allowed ) return allowed;
            }
        }
        return allowed;
    }

    public void addOptionNames( String[] optionNames )
    {
        for ( int i = 0 ; i < optionNames.length ; i++ ) {
            this.optionNames.add( optionNames[i] );
        }
    }

    public abstract void handle( CommandOptionParser invoker, String[] toHandle ) throws CommandOptionException;

    public String getHelpText()
    {
        return this.helpText;
    }

    public void setHelpText( String helpText )
    {
        this.helpText = helpText;
    }

    public String[] getOptionNames()
    {
        // Passing a zero-length array makes toArray allocate a new array, so callers can change
        // the result without touching the set.
        return (String[]) this.optionNames.toArray( new String[0] );
    }
}
