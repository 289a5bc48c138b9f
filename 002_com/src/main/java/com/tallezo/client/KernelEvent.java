package com.tallezo.client;

import com.tallezo.client.dag.Dag;
import com.tallezo.client.dag.DagBuilder;

/**
 * One result of a kernel computation, or a computation state change (EVALSTART, EVALEND,
 * KERNELFAIL) that the client makes itself. A result has a Dag, a text form of it and, for
 * stream results, a stream name. A listener answers a kernel request (Java callback, get) by
 * setting the response, which is sent back as dotm text.
 */
public class KernelEvent {

    private int type;
    private String text;
    private boolean fromClient;
    private KernelListener listener;
    private Dag dag;
    private String streamName = "";
    private String responseForKernel;

    /**
     * @param type the result type, as in KernelResultsDescriptor
     * @param text the text form of the result
     * @param fromClient true for the state changes the client makes, false for results read from
     *            the kernel
     * @param listener the listener the event is for
     */
    public KernelEvent(int type, String text, boolean fromClient, KernelListener listener) {
        this.type = type;
        this.text = text;
        this.fromClient = fromClient;
        this.listener = listener;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    /**
     * Null for the state changes the client makes.
     */
    public Dag getDag() {
        return dag;
    }

    public void setDag(Dag dag) {
        this.dag = dag;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getResponseForKernel() {
        return responseForKernel;
    }

    public void setResponseAsDag(Dag response) {
        this.responseForKernel = DagBuilder.createDotm(response);
    }

    public void setResponseAsDotM(String dotm) {
        this.responseForKernel = dotm;
    }
}
