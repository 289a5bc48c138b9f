package com.tallezo.mathdoc.model;

import com.tallezo.mathdoc.controller.metadata.WmiMetadataManager;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;

import java.util.ArrayList;
import java.util.List;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMathDocumentModel extends WmiCompositeModel {

    /** Observers told of each update; the document views register here. */
    public interface WmiDocumentObserver {
        void documentUpdated(WmiMathDocumentModel document);
    }

    private boolean readOnly = false;
    private final int[] lockCounts = new int[3];
    private final List observers = new ArrayList();
    private WmiMetadataManager metadataManager;

    public WmiMathDocumentModel() {
        super(null, WmiModelTag.DOCUMENT);
        this.document = this;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public WmiMetadataManager getMetadataManager() {
        if (metadataManager == null) {
            metadataManager = new WmiMetadataManager();
        }
        return metadataManager;
    }

    public void addObserver(WmiDocumentObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(WmiDocumentObserver observer) {
        observers.remove(observer);
    }

    /** Tells the observers (the views) that the models changed; the name describes the change. */
    public void update(String updateName) throws WmiNoUpdateAccessException {
        Object[] all = observers.toArray();
        for (int i = 0; i < all.length; i++) {
            ((WmiDocumentObserver) all[i]).documentUpdated(this);
        }
    }

    int[] getLockCounts() {
        return lockCounts;
    }
}
