/*
 * Implements CancelableTask as one volatile flag that only ever goes from false to true.
 */
package com.brirenex.lguambontrbruoffln;

/**
 * A {@link CancelableTask} that is only a flag, set on one thread and read on another.
 */
public class CancelFlag implements CancelableTask {
    /**
     * Volatile, so the worker sees a cancel made on another thread without locking; nothing resets
     * it.
     */
    private volatile boolean cancelled;

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
