package com.tallezo.util.commandlineoptions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles the option -geometry WIDTHxHEIGHT[+X+Y], in the X11 form; each offset may also carry a
 * '-' sign. The value may follow the name directly, as in -geometry100x100+0+0.
 */
public class GeometryOptionHandler extends AbstractOptionHandler
{
    private static final Pattern GEOMETRY = Pattern.compile( "(\\d+)x(\\d+)(?:([+-]\\d+)([+-]\\d+))?" );

    private boolean configured = false;
    private int width;
    private int height;
    private int xPosition;
    private int yPosition;

    public GeometryOptionHandler()
    {
        this.addOptionNames( new String[]{ "geometry" } );
    }

    public int numArgs( )
    {
        return 1;
    }

    /**
     * The value may be written straight after the multi-letter name.
     */
    public boolean isConcatenationAllowed()
    {
        return true;
    }

    public void handle( CommandOptionParser invoker, String[] toHandle ) throws CommandOptionException
    {
        Matcher m = GEOMETRY.matcher( toHandle[1] );
        if ( !m.matches() )
        {
            throw new CommandOptionException( "Malformed geometry: " + toHandle[1] + " (expected WIDTHxHEIGHT+X+Y)" );
        }
        this.width = Integer.parseInt( m.group( 1 ) );
        this.height = Integer.parseInt( m.group( 2 ) );
        this.xPosition = ( m.group( 3 ) == null ) ? 0 : Integer.parseInt( m.group( 3 ) );
        this.yPosition = ( m.group( 4 ) == null ) ? 0 : Integer.parseInt( m.group( 4 ) );
        this.configured = true;
    }

    /**
     * @return true once a geometry was read
     */
    public boolean isConfigured()
    {
        return this.configured;
    }

    public int getWidth()
    {
        return this.width;
    }

    public int getHeight()
    {
        return this.height;
    }

    public int getXPosition()
    {
        return this.xPosition;
    }

    public int getYPosition()
    {
        return this.yPosition;
    }
}
