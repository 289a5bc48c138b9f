package com.tallezo.mathdoc.io.mathml.tests;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class ExampleFileFilter extends FileFilter {

    private final List extensions = new ArrayList();
    private String description = "";

    /** Accepts files ending in .extension (any case). */
    public void addExtension(String extension) {
        extensions.add(extension.toLowerCase());
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        String name = f.getName().toLowerCase();
        int dot = name.lastIndexOf('.');
        return dot >= 0 && extensions.contains(name.substring(dot + 1));
    }
}
