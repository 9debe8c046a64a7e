package io.selvedex.sdk.q;

import io.selvedex.sdk.domain.model.j;

import java.util.List;
import java.util.UUID;

/** An event package: its events (a) and a random id (b). */
public class a_2 {
    public final List<j> a;
    public final String b = UUID.randomUUID().toString();

    public a_2(List<j> events) {
        this.a = events;
    }
}
