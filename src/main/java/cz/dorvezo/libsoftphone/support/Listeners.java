/*
 * Holds listeners of any type and passes each network change to those that implement
 * OnNetworkChangeDetected. The list is copy-on-write, so register and unregister can run during a
 * dispatch without disturbing the iteration.
 */
package cz.dorvezo.libsoftphone.support;

import cz.dorvezo.libsoftphone.network.Network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registry of the app's event listeners; each is told of the events whose interface it implements.
 */
public class Listeners {
    public interface OnNetworkChangeDetected {
        void onNetworkChangeDetected(Network network);
    }

    private final List<Object> mListeners = new CopyOnWriteArrayList<>();

    public void register(Object listener) {
        mListeners.add(listener);
    }

    public void unregister(Object listener) {
        mListeners.remove(listener);
    }

    public void onNetworkChange(Network network) {
        for (Object listener : mListeners) {
            // Listeners of other interfaces are skipped.
            if (listener instanceof OnNetworkChangeDetected) {
                ((OnNetworkChangeDetected) listener).onNetworkChangeDetected(network);
            }
        }
    }
}
