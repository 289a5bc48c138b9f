package com.tallezo.mathdoc.components.palettes;

import com.tallezo.mathdoc.util.WmiResourcePackage;
import com.tallezo.mathdoc.view.WmiMathMLEditorDocumentView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMathMLEditorPaletteManager {

    private static final String RESOURCES = "com.tallezo.mathdoc.components.resources.palette.Palette";

    private final Map palettes = new HashMap();
    private final WmiMathMLPaletteButtonFactory buttons = new WmiMathMLPaletteButtonFactory();
    private WmiMathMLEditorDocumentView view;

    public WmiMathMLEditorPaletteManager(boolean toolbar) {
    }

    public void setView(WmiMathMLEditorDocumentView view) {
        this.view = view;
    }

    public WmiMathMLEditorDocumentView getView() {
        return view;
    }

    /** The palette names listed under the key "palettes" of the palette bundle. */
    public List getPaletteNames() {
        List names = new ArrayList();
        String list = WmiResourcePackage.getResourcePackage(RESOURCES).getStringForKey("palettes");
        for (StringTokenizer t = new StringTokenizer((list != null) ? list : ""); t.hasMoreTokens();) {
            names.add(t.nextToken());
        }
        return names;
    }

    public WmiMathMLEditorPalette getPaletteByName(String name) {
        return (WmiMathMLEditorPalette) palettes.get(name);
    }

    public WmiMathMLEditorPalette createEmptyPalette(String name) {
        WmiMathMLEditorPalette palette = new WmiMathMLEditorPalette(name);
        palettes.put(name, palette);
        return palette;
    }

    /** A palette with a button for each symbol listed under name.symbols (each inserting name.symbol.insert.2dmath). */
    public WmiMathMLEditorPalette createPalette(String name, String title) {
        WmiMathMLEditorPalette palette = createEmptyPalette(name);
        WmiResourcePackage rs = WmiResourcePackage.getResourcePackage(RESOURCES);
        String symbols = rs.getStringForKey(name + ".symbols");
        WmiMathMLEditorPalette.MathMLActionControllerCaller caller = palette.new MathMLActionControllerCaller();
        for (StringTokenizer t = new StringTokenizer((symbols != null) ? symbols : ""); t.hasMoreTokens();) {
            String symbol = t.nextToken();
            String markup = rs.getStringForKey(symbol + ".insert.2dmath");
            if (markup == null) {
                markup = "<mi>" + symbol + "</mi>";
            }
            AbstractButton button = buttons.createButton(markup, false, 0, 0);
            palette.getButtonToIndex().put(button, Integer.valueOf(palette.getInsert2DMathList().size()));
            palette.getInsert2DMathList().add(markup);
            button.addActionListener(caller);
            palette.add(button);
        }
        return palette;
    }
}
