package com.tallezo.client;

/**
 * A change listener that does nothing; subclasses override what they follow.
 */
public class KernelInterfacePropertiesChangeAdapter implements KernelInterfacePropertiesChangeListener {

    public void propertyChanged(KernelInterfaceProperties properties, String name) {
    }
}
