/*
 * A dialog fragment base that removes the title area from the platform dialog and otherwise leaves
 * everything to DialogFragment.
 */
package mark.via.common;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog fragment whose window has no title bar; subclasses give its view.
 */
public class BaseDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features have to be requested before content is added, so this is done as soon as
        // the dialog is created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

}
