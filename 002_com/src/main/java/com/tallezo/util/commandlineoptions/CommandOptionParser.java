package com.tallezo.util.commandlineoptions;

import java.util.ArrayList;

/**
 * Reads a command line and hands each option to the handler that takes it.
 * <p>
 * An option is a word starting with '-'; the rest of the word is its name, and the handler whose
 * isHandled accepts the name gets it together with the numArgs() words that follow. When no
 * handler takes the whole name, a handler allowing concatenation takes a name that starts with
 * one of its names, the remainder being its first argument (-p202 for option p with argument
 * 202). Words that are no option and are not taken as arguments are skipped. An option short of
 * arguments is refused; an option no handler takes is refused in strict mode and skipped
 * otherwise.
 */
public class CommandOptionParser
{
    private ArrayList handlers = new ArrayList();
    private boolean strict = false;

    public void addHandler( OptionHandler handler )
    {
        this.handlers.add( handler );
    }

    /**
     * In strict mode an option that no handler takes is an error.
     */
    public void setStrict( boolean strict )
    {
        this.strict = strict;
    }

    public void process( String[] args ) throws CommandOptionException
    {
        int i = 0;
        while ( i < args.length )
        {
            String word = args[i++];
            if ( !word.startsWith( "-" ) )
            {
                continue;
            }
            String name = word.substring( 1 );
            OptionHandler handler = findHandler( name );
            String[] toHandle = null;
            if ( handler != null )
            {
                toHandle = new String[handler.numArgs() + 1];
                toHandle[0] = name;
                i = takeArguments( args, i, toHandle, 1, name );
            }
            else
            {
                for ( int h = 0 ; h < this.handlers.size() && handler == null ; h++ )
                {
                    OptionHandler candidate = (OptionHandler) this.handlers.get( h );
                    String prefix = concatenatedName( candidate, name );
                    if ( prefix != null )
                    {
                        handler = candidate;
                        toHandle = new String[candidate.numArgs() + 1];
                        toHandle[0] = prefix;
                        toHandle[1] = name.substring( prefix.length() );
                        i = takeArguments( args, i, toHandle, 2, name );
                    }
                }
            }
            if ( handler == null )
            {
                if ( this.strict )
                {
                    throw new CommandOptionException( "Unknown option: " + word );
                }
                continue;
            }
            handler.handle( this, toHandle );
        }
    }

    private OptionHandler findHandler( String name )
    {
        for ( int h = 0 ; h < this.handlers.size() ; h++ )
        {
            OptionHandler handler = (OptionHandler) this.handlers.get( h );
            if ( handler.isHandled( name ) )
            {
                return handler;
            }
        }
        return null;
    }

    /**
     * @return the name of the handler that name starts with, followed by an argument, or null
     */
    private String concatenatedName( OptionHandler handler, String name )
    {
        if ( handler.numArgs() < 1 || !handler.isConcatenationAllowed() )
        {
            return null;
        }
        String[] names = handler.getOptionNames();
        for ( int n = 0 ; n < names.length ; n++ )
        {
            if ( names[n].length() > 0 && name.length() > names[n].length() && name.startsWith( names[n] ) )
            {
                return names[n];
            }
        }
        return null;
    }

    /**
     * Fills toHandle from index from with the words following position i.
     *
     * @return the position after the words taken
     */
    private int takeArguments( String[] args, int i, String[] toHandle, int from, String name ) throws CommandOptionException
    {
        for ( int a = from ; a < toHandle.length ; a++ )
        {
            if ( i >= args.length )
            {
                throw new CommandOptionException( "Option -" + name + " needs " + ( toHandle.length - 1 ) + " argument(s)" );
            }
            toHandle[a] = args[i++];
        }
        return i;
    }
}
