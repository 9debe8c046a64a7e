/*
 * Handles a failed event send: the package is put back at the front of j's pending queue unless
 * its id is already in j's set of sent package ids, and then an error is reported to the
 * completion.
 */
package io.selvedex.sdk.a;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.function.Completion;

import java.util.concurrent.ConcurrentLinkedQueue;

public class i implements o.a_2 {

    public final j b;

    public final Completion a;

    public i(j queue, Completion completion) {
        this.b = queue;
        this.a = completion;
    }

    public void a(io.selvedex.sdk.q.a_2 failedEventPackage) {
        // Without a completion nothing is requeued either.
        if (this.a == null) {
            AbxLog.e("completion is null", true);
            return;
        }

        if (failedEventPackage == null) {
            this.a.handle(io.selvedex.sdk.domain.model.Error.of("onFail() failedEventPackage is null"));
            return;
        }

        // A package whose id was recorded as sent by a successful send is not queued again, but
        // the completion still gets the error.
        if (!this.b.b_3.contains(failedEventPackage.b)) {
            if (this.b.a.isEmpty()) {
                this.b.a.offer(failedEventPackage);
            } else {
                // put the failed package at the head of the pending queue
                ConcurrentLinkedQueue<io.selvedex.sdk.q.a_2> failedQueue = new ConcurrentLinkedQueue<io.selvedex.sdk.q.a_2>();
                failedQueue.offer(failedEventPackage);

                // Copies the remaining packages in order behind the failed one, so pending p2, p3
                // with failed p1 become p1, p2, p3 in a new queue that replaces the old one.
                while (!this.b.a.isEmpty()) {
                    failedQueue.offer(this.b.a.poll());
                }

                this.b.a = failedQueue;
            }
        }

        // The same network error message is reported for every requeue, including the offline and
        // forget-me cases from c.
        this.a.handle(io.selvedex.sdk.domain.model.Error.of("network connection error"));
    }
}
