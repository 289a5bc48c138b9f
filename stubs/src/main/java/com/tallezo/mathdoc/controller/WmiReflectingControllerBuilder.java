package com.tallezo.mathdoc.controller;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiReflectingControllerBuilder {

    private final String controllerClassName;

    /** Names the controller class; the stand-in's views handle input themselves. */
    public WmiReflectingControllerBuilder(String controllerClassName) {
        this.controllerClassName = controllerClassName;
    }
}
