/*
 * An ActionTip with a message and one undo action; undo and commit go straight to ActionTip, which
 * decides when each runs.
 */
package app.support.core.widget;

import android.app.Activity;

import lib.support.ui.tip.ActionTip;

/**
 * A tip that offers to undo what was just done; unless undone in time, the change is committed.
 */
public class UndoBar extends ActionTip {

    public UndoBar(Activity activity, String message, String undoText, Runnable undo, Runnable commit) {
        super(activity, message, undoText, undo, commit);
    }

}
