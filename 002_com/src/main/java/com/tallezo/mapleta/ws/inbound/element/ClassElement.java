/*
 * Holds one class's id, name and instructor as plain values that a ClassResponse lists; nothing is
 * checked, and id is 0 and the strings null until set.
 */
package com.tallezo.mapleta.ws.inbound.element;

/**
 * One class of a ClassResponse.
 */
public class ClassElement {

    private long id;
    private String name;
    private String instructor;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInstructor() {
        return instructor;
    }

    public void setInstructor(String instructor) {
        this.instructor = instructor;
    }
}
