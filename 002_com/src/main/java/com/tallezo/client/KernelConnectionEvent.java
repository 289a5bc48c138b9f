package com.tallezo.client;

import java.util.EventObject;

/**
 * Tells a KernelConnectionListener the state of its connection, which is the event's source.
 */
public class KernelConnectionEvent extends EventObject {

    public static final int KERNEL_FAILED = 0;
    public static final int KERNEL_CONNECTED = 1;
    public static final int KERNEL_DISCONNECTED = 2;

    private int kernelState;

    public KernelConnectionEvent(KernelConnection connection, int kernelState) {
        super(connection);
        this.kernelState = kernelState;
    }

    public int getKernelState() {
        return kernelState;
    }
}
