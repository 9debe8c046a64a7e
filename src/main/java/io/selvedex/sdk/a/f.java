package io.selvedex.sdk.a;

import io.selvedex.sdk.component.IObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The observers told of each deeplink (see a.e). */
public class f {
    public final List<IObserver<String>> a = new CopyOnWriteArrayList<>();
}
