package com.tallezo.mathdoc.controller;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.util.WmiResourcePackage;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiView;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public abstract class WmiCommand extends AbstractAction {

    private static final Map COMMANDS = new HashMap();

    private final String name;

    protected WmiCommand(String name) {
        this(name, false);
    }

    protected WmiCommand(String name, boolean saveOnFocusChange) {
        super(name);
        this.name = name;
        synchronized (COMMANDS) {
            COMMANDS.put(name, this);
        }
    }

    /** The last command made under the name, or null. */
    public static WmiCommand getCommand(String name) {
        synchronized (COMMANDS) {
            return (WmiCommand) COMMANDS.get(name);
        }
    }

    public String getName() {
        return name;
    }

    public abstract void doCommand(ActionEvent e) throws WmiNoReadAccessException, WmiNoWriteAccessException;

    /** Runs doCommand under a write lock of the event's document. */
    public void actionPerformed(ActionEvent e) {
        WmiMathDocumentView docView = getDocumentView(e);
        WmiModel doc = (docView != null) ? docView.getModel() : null;
        WmiModelLock.writeLock(doc, true);
        try {
            doCommand(e);
        } catch (WmiNoReadAccessException ex) {
            WmiErrorLog.log(ex);
        } catch (WmiNoWriteAccessException ex) {
            WmiErrorLog.log(ex);
        } finally {
            WmiModelLock.writeUnlock(doc);
        }
    }

    public boolean isEnabled(WmiView view) {
        return view != null;
    }

    /** The event's view: its source when that is a view, else the active document view. */
    protected WmiView getView(ActionEvent e) {
        Object source = (e != null) ? e.getSource() : null;
        if (source instanceof WmiView) {
            return (WmiView) source;
        }
        if (source instanceof Component) {
            Object ancestor = SwingUtilities.getAncestorOfClass(WmiMathDocumentView.class, (Component) source);
            if (ancestor != null) {
                return (WmiView) ancestor;
            }
        }
        return WmiMathDocumentView.getActiveDocumentView();
    }

    protected WmiMathDocumentView getDocumentView(ActionEvent e) {
        WmiView view = getView(e);
        return (view != null) ? view.getDocumentView() : null;
    }

    /** The bundle of the command's texts; null for none. */
    protected String getResourcePath() {
        return null;
    }

    /** The text under the key name.index of the command's bundle, or the command's name. */
    public String getResource(int index) {
        String text = null;
        if (getResourcePath() != null) {
            text = WmiResourcePackage.getResourcePackage(getResourcePath()).getStringForKey(name + "." + index);
        }
        return (text != null) ? text : name;
    }

    /** Repeated commands run at once in the stand-in, so nothing is queued. */
    protected void addQueueableCommand(String commandName) {
    }
}
