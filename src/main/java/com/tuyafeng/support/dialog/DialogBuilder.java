/*
 * Collects dialog parts in an AlertDialog.Builder and in a vertical LinearLayout, then creates and
 * shows the AlertDialog in show. Views stack in the order their setters are called. The layout is
 * handed to the builder only if it has a child. Button clicks go through onButton, which reads the
 * inputs, the check box and the multi-choice list at click time into a Result. Builder settings,
 * and setCanceledOnTouchOutside, only take effect when called before show.
 */
package com.tuyafeng.support.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds and shows a dialog in a chain: title, message, summary, inputs, a list of items (plain,
 * single or multiple choice), a check box, a custom view and two buttons. A button's listener
 * gets a Result with what the user entered; picking a plain or single-choice item dismisses.
 */
public class DialogBuilder {

    private final Context context;

    private final AlertDialog.Builder builder;

    /**
     * Holds the summary, the inputs, the list, the check box and custom views, in the order they
     * were added.
     */
    private final LinearLayout content;

    /**
     * The order here is the order of Result.inputs.
     */
    private final List<EditText> inputs = new ArrayList<>();

    /**
     * The most recently set list; onButton reads the checked positions from it.
     */
    private ListView list;

    /**
     * Set only by setMultiChoiceItems. Item taps read it and then do nothing, leaving the dialog
     * open, and onButton reads it to report checkedItems.
     */
    private boolean multiChoice;

    private CheckBox checkBox;

    /**
     * Null until show; onButton and dismiss act on it.
     */
    private AlertDialog dialog;

    /**
     * Kept here and applied in show, because this setting is made on the created dialog, not on
     * the builder.
     */
    private boolean canceledOnTouchOutside = true;

    private DialogBuilder(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels. For example, density 2.0 gives 32 px at the sides, 16 px at
        // the top and none at the bottom.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding / 2, padding, 0);
    }

    public static DialogBuilder with(Context context) {
        return new DialogBuilder(context);
    }

    public DialogBuilder setTitle(int title) {
        builder.setTitle(title);
        return this;
    }

    public DialogBuilder setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public DialogBuilder setMessage(int message) {
        builder.setMessage(message);
        return this;
    }

    public DialogBuilder setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    public DialogBuilder setSummary(int summary) {
        TextView view = new TextView(context);
        view.setText(summary);
        content.addView(view);
        return this;
    }

    public DialogBuilder addInput(String text, int hint, int lines) {
        return addInput(View.NO_ID, text, hint, lines);
    }

    public DialogBuilder addInput(String text, String hint, int lines) {
        // Passing 0 skips the resource hint; the string hint is then put on the field just added,
        // which is the last one in inputs.
        addInput(View.NO_ID, text, 0, lines);
        inputs.get(inputs.size() - 1).setHint(hint);
        return this;
    }

    /**
     * Adds a text field with the given view id; lines above one make it a multi-line field.
     */
    public DialogBuilder addInput(int id, String text, int hint, int lines) {
        EditText input = new EditText(context);
        input.setId(id);
        input.setText(text);
        if (hint != 0) {
            input.setHint(hint);
        }
        if (lines > 1) {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            input.setMaxLines(lines);
        } else {
            // Zero, one or a negative lines value all give a single-line field.
            input.setSingleLine(true);
        }
        inputs.add(input);
        content.addView(input);
        return this;
    }

    public DialogBuilder setItems(String[] items, AdapterView.OnItemClickListener listener) {
        // -1 means no row starts checked.
        return setList(items, ListView.CHOICE_MODE_NONE, -1, listener);
    }

    public DialogBuilder setSingleChoiceItems(int itemsId, int checked, AdapterView.OnItemClickListener listener) {
        return setSingleChoiceItems(context.getResources().getStringArray(itemsId), checked, listener);
    }

    public DialogBuilder setSingleChoiceItems(String[] items, int checked, AdapterView.OnItemClickListener listener) {
        return setList(items, ListView.CHOICE_MODE_SINGLE, checked, listener);
    }

    /**
     * Items with the positions in checked ticked; the buttons get the ticked positions as
     * checkedItems.
     */
    public DialogBuilder setMultiChoiceItems(String[] items, int[] checked) {
        // Read at tap time by the list's click listener and by onButton.
        multiChoice = true;
        setList(items, ListView.CHOICE_MODE_MULTIPLE, -1, null);
        for (int position : checked) {
            // For example, checked {0, 2} ticks the first and third rows, and a button then
            // reports checkedItems {0, 2} unless the user changes them.
            list.setItemChecked(position, true);
        }
        return this;
    }

    private DialogBuilder setList(String[] items, int mode, int checked, AdapterView.OnItemClickListener listener) {
        list = new ListView(context);
        list.setChoiceMode(mode);
        // The row layout matches the mode: plain text, a radio button or a check mark.
        int row = mode == ListView.CHOICE_MODE_NONE ? android.R.layout.simple_list_item_1
                : mode == ListView.CHOICE_MODE_SINGLE ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice;
        list.setAdapter(new ArrayAdapter<>(context, row, items));
        if (checked >= 0) {
            list.setItemChecked(checked, true);
        }
        // In multiple-choice mode the ListView toggles the check itself and this listener returns
        // at once. Otherwise the dialog is dismissed before the caller's listener runs.
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (multiChoice) {
                return;
            }
            dismiss();
            if (listener != null) {
                listener.onItemClick(parent, view, position, id);
            }
        });
        content.addView(list);
        return this;
    }

    /**
     * A null text adds no check box.
     */
    public DialogBuilder setCheckBox(String text, boolean checked) {
        if (text != null) {
            checkBox = new CheckBox(context);
            checkBox.setText(text);
            checkBox.setChecked(checked);
            content.addView(checkBox);
        }
        return this;
    }

    public DialogBuilder setView(View view) {
        content.addView(view);
        return this;
    }

    public DialogBuilder setPositiveButton(int text, OnClickListener listener) {
        // The builder's which argument is ignored; onButton gets the button constant so it can
        // look up the button view.
        builder.setPositiveButton(text, (d, which) -> onButton(listener, AlertDialog.BUTTON_POSITIVE));
        return this;
    }

    public DialogBuilder setNegativeButton(int text, OnClickListener listener) {
        builder.setNegativeButton(text, (d, which) -> onButton(listener, AlertDialog.BUTTON_NEGATIVE));
        return this;
    }

    private void onButton(OnClickListener listener, int which) {
        // A null listener skips building the Result.
        if (listener == null) {
            return;
        }
        // A fresh Result for each click; checkedItems stays null unless multi-choice items were
        // set.
        Result result = new Result();
        result.inputs = new String[inputs.size()];
        for (int i = 0; i < inputs.size(); i++) {
            result.inputs[i] = inputs.get(i).getText().toString();
        }
        result.checkBoxChecked = checkBox != null && checkBox.isChecked();
        if (multiChoice) {
            // Sized by the checked count and filled in ascending position order; for example, rows
            // 1 and 3 checked out of 5 gives {1, 3}.
            int[] checked = new int[list.getCheckedItemCount()];
            for (int i = 0, n = 0; i < list.getCount(); i++) {
                if (list.isItemChecked(i)) {
                    checked[n++] = i;
                }
            }
            result.checkedItems = checked;
        }
        // dialog was set by show, which creates the buttons this handler is attached to.
        listener.onClick(dialog.getButton(which), result);
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public DialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        return this;
    }

    public DialogBuilder show() {
        // An empty content layout is not attached, leaving only the title, message and buttons.
        if (content.getChildCount() > 0) {
            builder.setView(content);
        }
        // Each show creates a new dialog and stores it, so dismiss and button lookups use the
        // latest one.
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        return this;
    }

    /**
     * Shows the dialog next to anchor instead of in the middle of the screen.
     */
    public DialogBuilder showAsPopup(View anchor) {
        show();
        // Placed after show, once the window exists; when getWindow returns null, the dialog keeps
        // its default position.
        Window window = dialog.getWindow();
        if (window != null) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = location[0];
            // Puts the dialog's top-left corner at the anchor's bottom-left: an anchor at (40,
            // 200) that is 60 px tall puts the dialog at x 40, y 260.
            params.y = location[1] + anchor.getHeight();
            window.setAttributes(params);
        }
        return this;
    }

    public void dismiss() {
        // Does nothing before show.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public interface OnClickListener {
        void onClick(View button, Result result);
    }

    /**
     * inputs has one entry per added field, in order; checkBoxChecked is false when no check box
     * was added.
     */
    public static class Result {
        public String[] inputs;
        public boolean checkBoxChecked;
        public int[] checkedItems;
    }

}
