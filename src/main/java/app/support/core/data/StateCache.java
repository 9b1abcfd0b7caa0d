/*
 * A process-wide map from key to a Bundle, with an expiry time on the elapsed-realtime clock. An
 * Editor builds a Bundle and a lifetime, and commit stores them under the singleton's lock. get
 * drops entries past their expiry and hides them. An expired entry stays in memory until get or
 * remove is called for its key.
 */
package app.support.core.data;

import android.os.Bundle;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Small states kept in memory by key, each for a lifetime in seconds.
 */
public class StateCache {

    private static final StateCache INSTANCE = new StateCache();

    private final Map<String, Bundle> states = new HashMap<>();

    /**
     * Milliseconds of SystemClock.elapsedRealtime, which does not jump when the wall clock is
     * changed.
     */
    private final Map<String, Long> expiries = new HashMap<>();

    public static StateCache getInstance() {
        return INSTANCE;
    }

    public static Editor edit() {
        return new Editor();
    }

    /**
     * The state of key, or null when there is none or it expired.
     */
    public synchronized Bundle get(String key) {
        Long expiry = expiries.get(key);
        // An entry stays usable up to and including its expiry millisecond.
        if (expiry == null || expiry < SystemClock.elapsedRealtime()) {
            remove(key);
            return null;
        }
        return states.get(key);
    }

    public synchronized void remove(String key) {
        states.remove(key);
        expiries.remove(key);
    }

    public static class Editor {

        private final Bundle state = new Bundle();

        private String key;

        /**
         * Zero when never set, so the entry is valid only within the millisecond of commit.
         */
        private long lifetime;

        public Editor key(String key) {
            this.key = key;
            return this;
        }

        public Editor lifetime(long seconds) {
            lifetime = seconds;
            return this;
        }

        public Editor put(String name, int value) {
            state.putInt(name, value);
            return this;
        }

        public void commit() {
            // Locks the instance, the same monitor its synchronized methods use.
            synchronized (INSTANCE) {
                // Stores the Editor's own Bundle, so puts made after commit reach the stored state
                // too.
                INSTANCE.states.put(key, state);
                // Seconds become milliseconds: a lifetime of 30 expires 30000 ms after now.
                INSTANCE.expiries.put(key, SystemClock.elapsedRealtime() + lifetime * 1000);
            }
        }

    }

}
