package com.tallezo.client;

/**
 * Told when the kernel sets one of the interface properties of a connection.
 */
public interface KernelInterfacePropertiesChangeListener {

    void propertyChanged(KernelInterfaceProperties properties, String name);
}
