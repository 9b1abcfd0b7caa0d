/*
 * Collects key-value pairs into one Bundle; build returns that same Bundle, not a copy, so later
 * puts still change it.
 */
package browser.common.args;

import android.os.Bundle;

/**
 * Builds a fragment's arguments.
 */
public class ArgsBuilder {

    private final Bundle bundle = new Bundle();

    public static ArgsBuilder create() {
        return new ArgsBuilder();
    }

    /**
     * Protected and not chained, so only subclasses add ints.
     */
    protected void putInt(String key, int value) {
        bundle.putInt(key, value);
    }

    public ArgsBuilder putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public Bundle build() {
        return bundle;
    }

}
