/*
 * Holds the service given at construction and returns it from getService, so a client in the same
 * process calls it directly.
 */
package com.brirenex.lguambontrbruoffln;

import android.os.Binder;

/**
 * Gives a client in this process the service instance it bound to.
 */
public class LocalBinder<T> extends Binder {
    private final T service;

    public LocalBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
