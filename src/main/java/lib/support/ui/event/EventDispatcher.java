/*
 * Holds one process-wide list of listeners and sends each int event to all of them in the order
 * they were added.
 */
package lib.support.ui.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands app-wide events, such as 158 (the settings changed), to the listeners.
 */
public class EventDispatcher {

    private static final EventDispatcher INSTANCE = new EventDispatcher();

    /**
     * The same listener may be added twice and then gets each event twice; remove drops one copy.
     */
    private final List<Listener> listeners = new ArrayList<>();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void dispatch(int event) {
        // Iterates over a copy, so a listener may add or remove listeners during dispatch.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onEvent(event);
        }
    }

    public interface Listener {
        void onEvent(int event);
    }

}
