package io.selvedex.sdk.a;

/** Sends an event package and reports to the listener (a.i). */
public interface o {
    void a(io.selvedex.sdk.q.a_2 eventPackage, a_2 listener);

    /** The listener of a send; a.i requeues failed packages and completes the caller. */
    interface a_2 {
    }
}
