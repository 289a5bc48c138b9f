package com.tallezo.mathdoc.components;

import com.tallezo.mathdoc.controller.WmiMenu;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.view.WmiMathMLEditorDocumentView;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMathMLMenuParser {

    private final WmiMenu parent;
    private final String xmlSpec;

    public WmiMathMLMenuParser(WmiMenu parent, String xmlSpec, WmiMathMLEditorDocumentView view) {
        this.parent = parent;
        this.xmlSpec = xmlSpec;
    }

    /** Adds an item to the button menu for each element of the spec with a name attribute. */
    public void parse() {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xmlSpec))).getDocumentElement();
            NodeList all = root.getElementsByTagName("*");
            for (int i = 0; i < all.getLength(); i++) {
                String name = ((Element) all.item(i)).getAttribute("name");
                if (name.length() > 0 && parent instanceof WmiMathMLEditorButtonMenu) {
                    ((WmiMathMLEditorButtonMenu) parent).createMenuItem(name);
                }
            }
        } catch (Exception e) {
            WmiErrorLog.log(e);
        }
    }
}
