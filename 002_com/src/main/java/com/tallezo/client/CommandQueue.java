package com.tallezo.client;

import java.util.LinkedList;

/**
 * The transactions waiting for a connection's kernel. Adding notifies the queue's monitor, on
 * which the client socket waits while the queue is empty.
 */
public class CommandQueue {

    private LinkedList items = new LinkedList();

    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    public synchronized void push(Object item) {
        items.addLast(item);
        notifyAll();
    }

    public synchronized void pushFront(Object item) {
        items.addFirst(item);
        notifyAll();
    }

    /**
     * Null when empty.
     */
    public synchronized Object pop() {
        return items.isEmpty() ? null : items.removeFirst();
    }

    public synchronized void clear() {
        items.clear();
    }

    /**
     * Wakes the client socket so that it sees a shutdown.
     */
    public synchronized void wakeUp() {
        notifyAll();
    }
}
