package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.model.WmiModel;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public interface WmiPositionMarker {

    WmiPositionedView getView();

    int getOffset();

    /** Moves the marker to the offset in the view of the model (-1: its end). */
    void updateMarkerPosition(WmiModel model, int offset);

    boolean isReadOnly();
}
