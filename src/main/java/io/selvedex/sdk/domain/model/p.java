package io.selvedex.sdk.domain.model;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/** Queued user-property changes, applied in order by a.a0. */
public class p {
    public enum Operation { SET, REMOVE }

    public final Queue<a_2> a = new ConcurrentLinkedQueue<>();

    /** Queues setting key to value. */
    public void a(String key, Object value) {
        a.offer(new a_2(Operation.SET, key, value));
    }

    /** One change: the operation (a), the key (b) and the value to set (c). */
    public static class a_2 {
        public final Operation a;
        public String b;
        public final Object c;

        public a_2(Operation operation, String key, Object value) {
            this.a = operation;
            this.b = key;
            this.c = value;
        }
    }
}
