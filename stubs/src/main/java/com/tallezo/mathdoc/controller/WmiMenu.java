package com.tallezo.mathdoc.controller;

import com.tallezo.mathdoc.util.WmiResourcePackage;

import javax.swing.JMenu;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMenu extends JMenu {

    protected final WmiResourcePackage resources;

    public WmiMenu(String name, String resourceName) {
        super(name);
        this.resources = WmiResourcePackage.getResourcePackage(resourceName);
    }

    /** The space-separated keys of the menu's elements under the key, or null. */
    public String getMenuElementKeys(String key) {
        return resources.getStringForKey(key);
    }

    /** The shown name of the item under the key, or null. */
    public String getItemNameForKey(String key) {
        return resources.getStringForKey(key + ".name");
    }
}
