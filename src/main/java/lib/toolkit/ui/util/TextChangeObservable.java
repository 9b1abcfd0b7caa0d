/*
 * Turns a TextView's text into an RxJava Observable of strings. Each subscription adds its own
 * TextWatcher and removes that watcher when the subscription is disposed.
 */
package lib.toolkit.ui.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import io.reactivex.rxjava3.core.Observable;

/**
 * The text of a view as a stream: its current text first, then the text after each change.
 */
public class TextChangeObservable {

    public static Observable<String> of(TextView view) {
        return Observable.create(emitter -> {
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only the finished text after a change is emitted; the callbacks before and
                    // during the change do nothing.
                    emitter.onNext(s.toString());
                }
            };
            // The current text is emitted before the watcher is added, so a subscriber gets a
            // value without waiting for an edit.
            emitter.onNext(view.getText().toString());
            view.addTextChangedListener(watcher);
            // Disposing removes only this subscription's watcher, leaving other subscribers'
            // watchers in place.
            emitter.setCancellable(() -> view.removeTextChangedListener(watcher));
        });
    }

}
