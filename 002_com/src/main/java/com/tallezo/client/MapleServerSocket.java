package com.tallezo.client;

import com.tallezo.util.commandlineoptions.AbstractOptionHandler;
import com.tallezo.util.commandlineoptions.CommandOptionException;
import com.tallezo.util.commandlineoptions.CommandOptionParser;

/**
 * The kernel's server socket as the client programs see it: the kernel listens on a port of this
 * host, which a program's command line sets with <code>-kernelport N</code>.
 */
public class MapleServerSocket {

    /**
     * A parser that knows the kernel options; programs add their own handlers to it.
     */
    public static CommandOptionParser getCommandOptionParser() {
        CommandOptionParser parser = new CommandOptionParser();
        parser.addHandler(new KernelPortHandler());
        return parser;
    }

    /**
     * Sets the port of KernelProxy's later connections.
     */
    protected static class KernelPortHandler extends AbstractOptionHandler {

        protected KernelPortHandler() {
            addOptionNames(new String[] {"kernelport"});
            setHelpText("-kernelport N: the port the kernel listens on");
        }

        public int numArgs() {
            return 1;
        }

        public void handle(CommandOptionParser parser, String[] toHandle) throws CommandOptionException {
            try {
                KernelProxy.getInstance().setKernelPort(Integer.parseInt(toHandle[1]));
            } catch (NumberFormatException e) {
                throw new CommandOptionException("-kernelport needs a port number, not " + toHandle[1]);
            }
        }
    }
}
