package com.tallezo.client;

/**
 * A listener that takes the results of every transaction of a connection. Before each result its
 * parent is set to the listener of the transaction, so what it does not handle goes there.
 */
public interface RedirectedKernelListener extends KernelListener {

    void setParentListener(KernelListener parent);
}
