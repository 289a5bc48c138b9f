package com.tallezo.mathdoc.controller;

import com.tallezo.mathdoc.controller.navigation.WmiMoveDown;
import com.tallezo.mathdoc.controller.navigation.WmiMoveLeft;
import com.tallezo.mathdoc.controller.navigation.WmiMoveLineEnd;
import com.tallezo.mathdoc.controller.navigation.WmiMoveLineStart;
import com.tallezo.mathdoc.controller.navigation.WmiMoveRight;
import com.tallezo.mathdoc.controller.navigation.WmiMoveUp;
import com.tallezo.mathdoc.controller.navigation.WmiSelectDown;
import com.tallezo.mathdoc.controller.navigation.WmiSelectLeft;
import com.tallezo.mathdoc.controller.navigation.WmiSelectLineEnd;
import com.tallezo.mathdoc.controller.navigation.WmiSelectLineStart;
import com.tallezo.mathdoc.controller.navigation.WmiSelectRight;
import com.tallezo.mathdoc.controller.navigation.WmiSelectUp;
import com.tallezo.mathdoc.view.WmiMathDocumentView;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMathDocumentKeyListener extends KeyAdapter {

    protected final WmiMathDocumentView documentView;

    public WmiMathDocumentKeyListener(WmiMathDocumentView documentView) {
        this.documentView = documentView;
    }

    /** Arrow, Home and End keys run the navigation commands (with Shift, the selecting ones). */
    public void keyPressed(KeyEvent e) {
        boolean shift = e.isShiftDown();
        WmiCommand command = null;
        switch (e.getKeyCode()) {
            case KeyEvent.VK_LEFT: command = shift ? new WmiSelectLeft() : (WmiCommand) new WmiMoveLeft(); break;
            case KeyEvent.VK_RIGHT: command = shift ? new WmiSelectRight() : (WmiCommand) new WmiMoveRight(); break;
            case KeyEvent.VK_UP: command = shift ? new WmiSelectUp() : (WmiCommand) new WmiMoveUp(); break;
            case KeyEvent.VK_DOWN: command = shift ? new WmiSelectDown() : (WmiCommand) new WmiMoveDown(); break;
            case KeyEvent.VK_HOME: command = shift ? new WmiSelectLineStart() : (WmiCommand) new WmiMoveLineStart(); break;
            case KeyEvent.VK_END: command = shift ? new WmiSelectLineEnd() : (WmiCommand) new WmiMoveLineEnd(); break;
            default: break;
        }
        if (command != null) {
            command.actionPerformed(new ActionEvent(documentView, ActionEvent.ACTION_PERFORMED, command.getName()));
            e.consume();
        }
    }
}
