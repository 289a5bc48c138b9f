package com.tallezo.client;

/**
 * Thrown when a signal (interrupt, debug mode) cannot be sent to the kernel.
 */
public class KernelCommunicationError extends Exception {

    public KernelCommunicationError(String message) {
        super(message);
    }
}
