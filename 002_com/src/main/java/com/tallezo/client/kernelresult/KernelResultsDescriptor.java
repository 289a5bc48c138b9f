package com.tallezo.client.kernelresult;

import com.tallezo.client.KernelConnection;
import com.tallezo.client.KernelEvent;
import com.tallezo.client.KernelListener;
import com.tallezo.client.KernelUtil;
import com.tallezo.client.dag.Dag;
import com.tallezo.client.dag.DagBuilder;

import java.io.IOException;
import java.io.InputStream;

/**
 * The results the kernel sends for a computation. Each is a type byte (one of the constants
 * below), then two texts as KernelUtil sends them: the stream name (empty but for stream results)
 * and the result's Dag in dotm form. A type byte of 0 ends the computation.
 * <p>
 * Text, char, error and warning results hold an expression sequence whose first member is the
 * string to show (for errors and warnings the message, with %1, %2 ... standing for the members
 * after it); their event text is that string. The event text of other results is the lprint
 * form of their Dag.
 */
public class KernelResultsDescriptor {

    public static final int TEXT = 1;
    public static final int CHAR = 2;
    public static final int ERROR = 3;
    public static final int WARNING = 4;
    public static final int REAL_MATH = 5;
    public static final int SYSTEM = 6;
    public static final int PLOT = 7;
    public static final int PLOT3D = 8;
    /** Stream results and the computation state changes the client makes. */
    public static final int STREAM = 9;
    public static final int SMARTPLOT = 10;
    public static final int JAVA = 11;
    public static final int SET = 12;
    public static final int GET = 13;

    /**
     * Reads the result of the given type from the connection's socket.
     */
    public static KernelEvent createKernelEvent(KernelConnection connection, int type, KernelListener listener)
        throws IOException {
        InputStream in = connection.getClientSocket().getSocketInputStream();
        String streamName = KernelUtil.readText(in);
        Dag dag = DagBuilder.createDag(KernelUtil.readText(in).getBytes("UTF-8"));

        String text;
        if ((type == TEXT || type == CHAR || type == ERROR || type == WARNING)
            && dag.getLength() > 0 && dag.getChild(0).getData() != null) {
            text = dag.getChild(0).getData();
        } else {
            text = DagBuilder.lPrint(dag);
        }
        KernelEvent event = new KernelEvent(type, text, false, listener);
        event.setDag(dag);
        event.setStreamName(streamName);
        return event;
    }

    /**
     * Hands the event to the listener method for its type; a listener that returns false passes
     * it on to its parent.
     */
    public static void processEvent(int type, KernelListener listener, KernelEvent event) {
        KernelListener current = listener;
        while (current != null && !dispatch(type, current, event)) {
            current = current.getParentListener();
        }
    }

    private static boolean dispatch(int type, KernelListener listener, KernelEvent event) {
        switch (type) {
            case TEXT :
                return listener.processText(event);
            case CHAR :
                return listener.processChar(event);
            case ERROR :
                return listener.processError(event);
            case WARNING :
                return listener.processWarning(event);
            case REAL_MATH :
                return listener.processRealMath(event);
            case SYSTEM :
                return listener.processSystem(event);
            case PLOT :
                return listener.processPlot(event);
            case PLOT3D :
                return listener.processPlot3D(event);
            case STREAM :
                return listener.processComputationStateChange(event);
            case SMARTPLOT :
                return listener.processSmartPlot(event);
            case JAVA :
                return listener.processJava(event);
            case SET :
                return listener.processSet(event);
            case GET :
                return listener.processGet(event);
            default :
                // a result type this client does not know is dropped
                return true;
        }
    }
}
