package com.tallezo.util.commandlineoptions;

/**
 * Handles one command-line option, which may go by several names, for a CommandOptionParser.
 */
public interface OptionHandler
{
    /**
     * @return true if tag, an option name without its leading dash, is one of this option's names
     */
    public boolean isHandled( String tag );

    /**
     * @return how many arguments follow the option
     */
    public int numArgs( );

    /**
     * @return true if the argument may be written straight after the option name, as in -p202
     */
    public boolean isConcatenationAllowed();

    /**
     * @return the option's names, without leading dash
     */
    public String[] getOptionNames();

    /**
     * Handles one occurrence of the option.
     *
     * @param invoker the parser that found it
     * @param toHandle the option name as found (no dash), then its numArgs() arguments
     */
    public void handle( CommandOptionParser invoker, String[] toHandle ) throws CommandOptionException;
}
