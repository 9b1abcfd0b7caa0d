/*
 * Connects AutoDispose to an AndroidX lifecycle. bind gives a converter for an RxJava chain's
 * to(...) call, built from the owner's lifecycle scope, and the owner must be passed when the
 * chain is built.
 */
package lib.toolkit.ui.util;

import androidx.lifecycle.LifecycleOwner;

import autodispose2.AutoDispose;
import autodispose2.AutoDisposeConverter;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

/**
 * Ties a subscription to a lifecycle: it is disposed at the event that ends the current state.
 */
public class LifecycleDisposer {

    public static <T> AutoDisposeConverter<T> bind(LifecycleOwner owner) {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner));
    }

}
