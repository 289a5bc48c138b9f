/*
 * Gives each KernelListener method a do-nothing default: every process method returns false,
 * marking the event unhandled, and the parent listener is null, so a subclass overrides only the
 * result types it handles.
 */
package com.tallezo.client;

/**
 * A listener that handles nothing and has no parent; subclasses override what they handle.
 */
public class KernelAdapter implements KernelListener {

    /**
     * No parent by default; a subclass that should pass unhandled events upward overrides this to
     * return its parent.
     */
    public KernelListener getParentListener() {
        return null;
    }

    public boolean processComputationStateChange(KernelEvent event) {
        return false;
    }

    public boolean processText(KernelEvent event) {
        return false;
    }

    public boolean processChar(KernelEvent event) {
        return false;
    }

    public boolean processError(KernelEvent event) {
        return false;
    }

    public boolean processWarning(KernelEvent event) {
        return false;
    }

    public boolean processRealMath(KernelEvent event) {
        return false;
    }

    public boolean processSystem(KernelEvent event) {
        return false;
    }

    public boolean processPlot(KernelEvent event) {
        return false;
    }

    public boolean processPlot3D(KernelEvent event) {
        return false;
    }

    public boolean processSmartPlot(KernelEvent event) {
        return false;
    }

    public boolean processJava(KernelEvent event) {
        return false;
    }

    public boolean processSet(KernelEvent event) {
        return false;
    }

    /**
     * For a get request, returning false without calling setResponseAsDag or setResponseAsDotM
     * leaves the event's response null.
     */
    public boolean processGet(KernelEvent event) {
        return false;
    }
}
