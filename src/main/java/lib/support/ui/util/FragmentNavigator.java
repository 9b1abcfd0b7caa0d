/*
 * Opens a target class from a fragment. An Activity subclass is started with an intent that
 * carries args as extras. Any other class is treated as a Fragment and added to the container
 * holding the calling fragment's view, with a back stack entry named after the class.
 */
package lib.support.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Opens a screen over the one that asks: a fragment in the same container, with a back stack
 * entry, or an activity.
 */
public class FragmentNavigator {

    public static void open(Fragment from, Class<?> target) {
        openWithArgs(from, target, null);
    }

    @SuppressWarnings("unchecked")
    public static void openWithArgs(Fragment from, Class<?> target, Bundle args) {
        if (Activity.class.isAssignableFrom(target)) {
            Intent intent = new Intent(from.requireContext(), target);
            if (args != null) {
                intent.putExtras(args);
            }
            from.startActivity(intent);
            return;
        }
        // The container is the parent of the caller's view, so the caller's view must exist and
        // sit directly in its container.
        int container = ((View) from.requireView().getParent()).getId();
        // The new fragment is added rather than replacing the caller, so the caller stays
        // underneath it and back returns to it.
        from.getParentFragmentManager().beginTransaction()
                .add(container, (Class<? extends Fragment>) target, args)
                .addToBackStack(target.getName())
                .commit();
    }

}
