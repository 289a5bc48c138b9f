package com.tallezo.client;

/**
 * Receives the results of a kernel computation. Each method returns true when it has handled the
 * event; otherwise the event goes on to the parent listener.
 */
public interface KernelListener {

    KernelListener getParentListener();

    /** EVALSTART, EVALEND, KERNELFAIL and the kernel's stream results, by stream name. */
    boolean processComputationStateChange(KernelEvent event);

    boolean processText(KernelEvent event);

    boolean processChar(KernelEvent event);

    boolean processError(KernelEvent event);

    boolean processWarning(KernelEvent event);

    boolean processRealMath(KernelEvent event);

    boolean processSystem(KernelEvent event);

    boolean processPlot(KernelEvent event);

    boolean processPlot3D(KernelEvent event);

    boolean processSmartPlot(KernelEvent event);

    /** A Java callback; its answer goes back through the event's response. */
    boolean processJava(KernelEvent event);

    /** The kernel sets an interface property. */
    boolean processSet(KernelEvent event);

    /** The kernel asks for an interface property; the answer goes back through the event's response. */
    boolean processGet(KernelEvent event);
}
