// Stand-in for com.uber.autodispose2:autodispose-androidx-lifecycle, which the registry does not
// serve: a LifecycleScopeProvider over an androidx Lifecycle, written from this project's calls.
package autodispose2.androidx.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import autodispose2.lifecycle.CorrespondingEventsFunction;
import autodispose2.lifecycle.LifecycleEndedException;
import autodispose2.lifecycle.LifecycleScopeProvider;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

public final class AndroidLifecycleScopeProvider implements LifecycleScopeProvider<Lifecycle.Event> {

    private static final CorrespondingEventsFunction<Lifecycle.Event> END_EVENTS = event -> {
        switch (event) {
            case ON_CREATE:
            case ON_STOP:
                return Lifecycle.Event.ON_DESTROY;
            case ON_START:
            case ON_PAUSE:
                return Lifecycle.Event.ON_STOP;
            case ON_RESUME:
                return Lifecycle.Event.ON_PAUSE;
            default:
                throw new LifecycleEndedException("Lifecycle has ended: " + event);
        }
    };

    private final BehaviorSubject<Lifecycle.Event> events = BehaviorSubject.create();

    private AndroidLifecycleScopeProvider(Lifecycle lifecycle) {
        // Adding the observer replays the events up to the current state, so the subject starts
        // with the latest one.
        lifecycle.addObserver((LifecycleEventObserver) (source, event) -> events.onNext(event));
    }

    public static AndroidLifecycleScopeProvider from(LifecycleOwner owner) {
        return new AndroidLifecycleScopeProvider(owner.getLifecycle());
    }

    @Override
    public Observable<Lifecycle.Event> lifecycle() {
        return events.hide();
    }

    @Override
    public CorrespondingEventsFunction<Lifecycle.Event> correspondingEvents() {
        return END_EVENTS;
    }

    @Override
    public Lifecycle.Event peekLifecycle() {
        Lifecycle.Event event = events.getValue();
        // Empty only when adding the observer replayed nothing, as for a Lifecycle not yet created
        // or already destroyed; the stub then gives ON_CREATE, where the library derives one from
        // the current state.
        return event == null ? Lifecycle.Event.ON_CREATE : event;
    }

}
