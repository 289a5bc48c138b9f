package com.tallezo.mathdoc.components.palettes;

import com.tallezo.mathdoc.components.WmiMathMLEditorButtonMenu;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.io.mathml.WmiMathMLImportParser;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.math.WmiMathWrapperModel;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiPositionMarker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMathMLEditorPalette extends JPanel {

    /** Inserts the MathML of the palette's button pressed into the active document. */
    public class MathMLActionControllerCaller implements ActionListener {

        public boolean handlesButton(AbstractButton button) {
            return buttonToIndex.containsKey(button);
        }

        public void actionPerformed(ActionEvent e) {
            Integer index = (Integer) buttonToIndex.get(e.getSource());
            WmiMathDocumentView docView = WmiMathDocumentView.getActiveDocumentView();
            if (index != null && index.intValue() < insert2DMathList.size() && docView != null) {
                insert(docView, (String) insert2DMathList.get(index.intValue()));
            }
        }
    }

    private final String name;
    private final List insert2DMathList = new ArrayList();
    private final Map buttonToIndex = new HashMap();
    private WmiMathMLEditorButtonMenu menu;

    public WmiMathMLEditorPalette(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setMenu(WmiMathMLEditorButtonMenu menu) {
        this.menu = menu;
    }

    /** The MathML each button inserts, by the buttons' indexes. */
    public List getInsert2DMathList() {
        return insert2DMathList;
    }

    public Map getButtonToIndex() {
        return buttonToIndex;
    }

    /** Adds the markup's models to the formula at the marker, or as a new formula at the end. */
    static void insert(WmiMathDocumentView docView, String markup) {
        WmiMathDocumentModel doc = (WmiMathDocumentModel) docView.getModel();
        if (WmiModelLock.writeLock(doc, true)) {
            try {
                WmiMathDocumentModel scratch = new WmiMathDocumentModel();
                new WmiMathMLImportParser().parse(new StringReader("<math>" + markup + "</math>"), scratch, 0);
                WmiCompositeModel parsed = (WmiCompositeModel) ((WmiCompositeModel) scratch.getChild(0)).getChild(0);
                WmiPositionMarker marker = docView.getPositionMarker();
                WmiModel at = (marker != null && marker.getView() != null) ? marker.getView().getModel() : null;
                while (at != null && !(at instanceof WmiMathWrapperModel)) {
                    at = at.getParent();
                }
                if (at == null) {
                    new WmiMathMLImportParser().parse(new StringReader("<math>" + markup + "</math>"), doc, doc.getChildCount());
                } else {
                    while (parsed.getChildCount() > 0) {
                        ((WmiCompositeModel) at).appendChild(parsed.getChild(0));
                    }
                }
                doc.update("insert");
            } catch (Exception e) {
                WmiErrorLog.log(e);
            } finally {
                WmiModelLock.writeUnlock(doc);
            }
        }
    }
}
