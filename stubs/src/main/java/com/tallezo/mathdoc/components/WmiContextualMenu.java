package com.tallezo.mathdoc.components;

import com.tallezo.mathdoc.controller.WmiMenu;
import com.tallezo.mathdoc.util.WmiResourcePackage;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiContextualMenu extends WmiMenu implements Cloneable {

    protected String menuKey;
    protected String menuXML;
    protected String imageResourcePath;
    private final String resourceName;

    public WmiContextualMenu(String menuKey, String resourceName) {
        this(menuKey, resourceName, "", false, "");
    }

    /** The menu under the key of the bundle; images come from the resource path, items from xmlSpec when not "". */
    public WmiContextualMenu(String menuKey, String resourceName, String imageResourcePath, boolean toolbar, String xmlSpec) {
        super(menuKey, resourceName);
        this.menuKey = menuKey;
        this.resourceName = resourceName;
        this.imageResourcePath = imageResourcePath;
        this.menuXML = (xmlSpec != null) ? xmlSpec : "";
    }

    public WmiResourcePackage getMenuResourceBundle() {
        return WmiResourcePackage.getResourcePackage(resourceName);
    }

    /** The name of the model tag the menu is for (bundle key menuKey.tag). */
    public String getModelTagString() {
        return getMenuResourceBundle().getStringForKey(menuKey + ".tag");
    }
}
