package io.selvedex.sdk.a;

import java.util.HashSet;
import java.util.concurrent.ConcurrentLinkedQueue;

/** Event packages waiting to be sent (a) and the ids of those already sent (b_3). */
public class j {
    public ConcurrentLinkedQueue<io.selvedex.sdk.q.a_2> a = new ConcurrentLinkedQueue<>();
    public final HashSet<String> b_3 = new HashSet<>();
}
