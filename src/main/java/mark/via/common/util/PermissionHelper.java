/*
 * Wraps the activity-result API so a screen can ask for one permission and be told when the user
 * has answered.
 */
package mark.via.common.util;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

public class PermissionHelper {

    /**
     * A launcher that asks for one permission, then runs onResult whatever the answer.
     */
    public static ActivityResultLauncher<String> register(Fragment fragment, Runnable onResult) {
        // The grant flag is dropped, so onResult must check the permission again itself. Like
        // every registerForActivityResult call, this must run before the fragment is created.
        return fragment.registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                granted -> onResult.run());
    }

}
