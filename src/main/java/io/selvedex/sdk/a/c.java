/*
 * Sends a package of queued events to the server and reports the outcome through the listener,
 * which the code casts to i. A null package is dropped, and when the device is offline or the
 * check in io.selvedex.sdk.r.b.b returns true, the package is handed back to the listener as
 * failed. Otherwise the method builds common info, serializes each non-null event into a JSON
 * array, posts the request model and passes the response to ApiConnectionManager, which calls
 * onError or onSuccess with the package as data. On success the package id is added to the id set
 * held by the listener's queue, the same set i.a checks before requeuing a failed package.
 */
package io.selvedex.sdk.a;

import android.content.Context;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.model.Success;
import io.selvedex.sdk.network.ApiConnectionManager;
import io.selvedex.sdk.network.ApiRequest;
import io.selvedex.sdk.storage.Preferences;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class c implements o {

    public io.selvedex.sdk.e.c c;
    public Context b_3;
    public Preferences a;

    public c(Preferences dataStore, Context context, io.selvedex.sdk.e.c settings) {
        this.a = dataStore;
        this.b_3 = context;
        this.c = settings;
    }

    @Override
    public void a(io.selvedex.sdk.q.a_2 eventPackage, o.a_2 listener) {
        // Returns without calling the listener, so its completion is never handled for a null
        // package or event collection.
        if (eventPackage == null || eventPackage.a == null) {
            AbxLog.d("Invalid eventPackage!", true);
            return;
        }

        // Offline sends go through the listener's failure path, which requeues the package and
        // reports an error to the completion.
        if (!io.selvedex.sdk.r.b.a(b_3)) {
            AbxLog.e("Fail to sending event. You are not connected to the network.", true);
            ((i) listener).a(eventPackage);
            return;
        }

        // When this check returns true, the package is treated as failed and requeued instead of
        // being sent.
        if (io.selvedex.sdk.r.b.b(this.a, () -> {
        })) {
            AbxLog.d("GdprForgetMe is true", true);
            ((i) listener).a(eventPackage);
            return;
        }

        // Common info is rebuilt for every send from preferences, context and settings.
        io.selvedex.sdk.h.c commonInfoCreator = new io.selvedex.sdk.h.c(this.a, b_3, c);
        io.selvedex.sdk.domain.model.c commonInfo = commonInfoCreator.a();

        Iterator<io.selvedex.sdk.domain.model.j> iterator = eventPackage.a.iterator();
        JSONArray events = new JSONArray();
        while (iterator.hasNext()) {
            io.selvedex.sdk.domain.model.j event = iterator.next();
            // Null events are skipped, and an event whose JSON fails is logged and left out, so
            // the request can carry fewer events than the package.
            if (event == null) continue;
            try {
                events.put(event.getJson());
            } catch (JSONException e) {
                AbxLog.e(e, true);
            }
        }

        // Stays null if serialization fails, and the request is still built and sent with it.
        JSONObject commonJson = null;
        try {
            commonJson = commonInfo.getJson();
        } catch (JSONException e) {
            AbxLog.e(e, true);
        }
        io.selvedex.sdk.domain.model.i requestModel = new io.selvedex.sdk.domain.model.i(commonJson, events, commonInfo.e);
        ApiConnectionManager.Callback2<Object> callback = new ApiConnectionManager.Callback2<Object>() {
            @Override
            public void onError(int responseCode, Object data) {
                // The data argument is the event package given to ApiConnectionManager below,
                // which is why both callbacks cast it back.
                io.selvedex.sdk.q.a_2 failedEventPackage = (io.selvedex.sdk.q.a_2) data;
                if (listener == null) {
                    AbxLog.d("sendActionListener is null", true);
                } else {
                    ((i) listener).a(failedEventPackage);
                    AbxLog.d("Sending event is failed. responseCode : " + responseCode, true);
                }
            }

            @Override
            public void onSuccess(String responseString, int responseCode, Object data) {
                io.selvedex.sdk.q.a_2 successEventPackage = (io.selvedex.sdk.q.a_2) data;
                if (listener == null) {
                    AbxLog.d("sendActionListener is null", true);
                } else {
                    i sendListener = (i) listener;
                    if (sendListener.a == null) {
                        AbxLog.e("completion is null", true);
                    } else {
                        // The id is recorded before the completion is told of success, so a later
                        // failure report for the same package does not requeue it.
                        HashSet<String> successPackageIds = sendListener.b.b_3;
                        if (successPackageIds == null) {
                            AbxLog.e("successPackageIdTable is null", true);
                        } else {
                            successPackageIds.add(successEventPackage.b);
                            sendListener.a.handle(Success.empty());
                        }
                    }
                    AbxLog.d("Sending event is complete. responseCode : " + responseCode + ", responseString : " + responseString, true);
                }
            }
        };

        // The package travels with the manager so that each callback gets the exact package that
        // was sent.
        ApiConnectionManager<Object> manager = new ApiConnectionManager<>(callback, eventPackage);
        try {
            // If building the request JSON throws, nothing is posted and neither callback runs, so
            // the listener is not notified.
            AbxLog.d(requestModel.getJson().toString(4), true);
            ApiRequest request = new ApiRequest(this.a, b_3);
            manager.handleResponse(request.post(requestModel));
        } catch (JSONException exception) {
            AbxLog.e("updateServer >> JSONException: ", exception, true);
        }
    }
}
