/*
 * Selects the whole paragraph that holds the caret. It starts from the view held by the document's
 * position marker, finds the enclosing WmiParagraphView and selects it through a WmiViewNavigator.
 * With no view, no marker or no paragraph ancestor, nothing changes.
 */
package com.tallezo.mathdoc.controller.navigation;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiParagraphView;
import com.tallezo.mathdoc.view.WmiPositionMarker;
import com.tallezo.mathdoc.view.WmiView;

import java.awt.event.ActionEvent;

public class WmiSelectParagraph extends WmiNavigationCommand
{

    public WmiSelectParagraph()
    {
        super("select.paragraph");
    }

    public void doCommand(ActionEvent e) throws WmiNoReadAccessException
    {
        WmiView currentView = getView(e);
        if (currentView != null)
        {
            WmiMathDocumentView docView = currentView.getDocumentView();
            WmiPositionMarker posMarker = docView.getPositionMarker();
            if (posMarker != null)
            {
                WmiView startView = posMarker.getView();
                WmiView paraView = null;
                WmiView view = startView;
                // Climbs parent views from the marker's view, so a caret nested deep inside a
                // paragraph still finds it; the nearest paragraph ancestor wins.
                while (view != null)
                {
                    if ( view instanceof WmiParagraphView )
                    {
                        paraView = view;
                        break;
                    }
                    view = view.getParentView();
                }

                if ( paraView != null )
                {
                    WmiViewNavigator nav = new WmiViewNavigator( paraView, 0, true );
                    nav.select( paraView );
                }
            }
        }
    }

    public boolean updatePosition( WmiViewNavigator posNavigator ) throws WmiNoReadAccessException
    {
        // Reports no position change; the paragraph selection is made in doCommand instead.
        return false;
    }

}
