/*
 * Forwards each received broadcast's action string to a listener given at construction, and drops
 * the broadcast when either the listener or the intent is null.
 */
package mark.via.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ActionReceiver extends BroadcastReceiver {

    private final ActionListener listener;

    public ActionReceiver(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null && intent != null) {
            // The action may itself be null.
            listener.onAction(intent.getAction());
        }
    }

    public interface ActionListener {
        void onAction(String action);
    }
}
