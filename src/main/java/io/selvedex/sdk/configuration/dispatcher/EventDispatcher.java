/*
 * A single shared dispatcher passes SDK-wide event names to observers: callers add to
 * handler.observers, and dispatch logs the event and calls each observer's update in list order on
 * the caller's thread.
 */
package io.selvedex.sdk.configuration.dispatcher;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.IObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The program's one dispatcher: SDK-wide events (e.g. "SelvedexAllStop") reach its observers. */
public class EventDispatcher {
    private static final EventDispatcher INSTANCE = new EventDispatcher();

    public final Handler handler = new Handler();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public static class Handler {
        /**
         * The list is copy-on-write, so dispatch iterates a snapshot, and observers may be added
         * or removed during a dispatch.
         */
        public final List<IObserver<String>> observers = new CopyOnWriteArrayList<>();

        public void dispatch(String event) {
            AbxLog.d("dispatch : " + event, true);
            for (IObserver<String> observer : observers) {
                observer.update(event);
            }
        }
    }
}
