package browser.common.args;

import android.os.Bundle;

/**
 * Builds a fragment's arguments.
 */
public class ArgsBuilder {

    private final Bundle bundle = new Bundle();

    protected void putInt(String key, int value) {
        bundle.putInt(key, value);
    }

    public Bundle build() {
        return bundle;
    }

}
