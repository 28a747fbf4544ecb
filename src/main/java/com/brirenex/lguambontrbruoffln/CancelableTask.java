/*
 * The contract between a thread that cancels and a worker that polls.
 */
package com.brirenex.lguambontrbruoffln;

/**
 * Work that another thread may cancel; the worker polls {@link #isCancelled()}.
 */
public interface CancelableTask {
    void cancel();

    boolean isCancelled();
}
