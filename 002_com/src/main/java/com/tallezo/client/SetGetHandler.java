package com.tallezo.client;

import com.tallezo.client.dag.Dag;
import com.tallezo.client.dag.DagUtil;

/**
 * Carries out the kernel's set and get requests on the interface properties of its owner's
 * connection. A set request's Dag holds the property name and the new value, a get request's
 * Dag the name alone; a get is answered with the value, or the name NULL when it is unset.
 */
public class SetGetHandler {

    private KernelConnectionListener owner;

    public SetGetHandler(KernelConnectionListener owner) {
        this.owner = owner;
    }

    public void processSetHandler(KernelEvent event) {
        Dag dag = event.getDag();
        KernelConnection connection = owner.getConnection();
        if (connection != null && dag != null && dag.getLength() == 2) {
            connection.getInterfaceProperties().setProperty(dag.getChild(0).getData(), dag.getChild(1));
        }
    }

    public void processGetHandler(KernelEvent event) {
        Dag dag = event.getDag();
        KernelConnection connection = owner.getConnection();
        Dag value = null;
        if (connection != null && dag != null && dag.getLength() > 0) {
            value = connection.getInterfaceProperties().getProperty(dag.getChild(0).getData());
        }
        event.setResponseAsDag(value != null ? value : DagUtil.createNameDag("NULL"));
    }
}
