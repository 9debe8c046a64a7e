/*
 * Sends an ApiRequest on the calling thread and sorts the result by status code. 2xx is success.
 * 404 and 5xx mark the app key as invalid. 400 marks it invalid and dispatches a stop-all event.
 * Anything else is an error, including the code 0 that send leaves after a failed connection.
 * handleResponse and handleDeeplinkResponse report through the Callback2 along with the stored
 * param, while parseResult returns the same classification as a Result. Only the deeplink path
 * retries: an empty deeplink reply or a 404/5xx reply schedules up to three delayed attempts on
 * timer threads, counted in retryCount, which all those attempts share.
 */
package io.selvedex.sdk.network;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.configuration.dispatcher.EventDispatcher;
import io.selvedex.sdk.data.remote.status.InvalidAppKeyState;
import io.selvedex.sdk.domain.model.Error;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends an ApiRequest and reports the result to a callback.
 *
 * default retryCount is 0
 *
 * do not use this from android main thread, it throws android.os.NetworkOnMainThreadException.
 */

public class ApiConnectionManager<Param> {
    /**
     * Receives every outcome of handleResponse and handleDeeplinkResponse; parseResult never calls
     * it.
     */
    public final Callback2<Param> callback;
    /**
     * Passed back unchanged with each callback, so the caller can tell which work a reply belongs
     * to. It stays null with the no-argument constructor.
     */
    public Param param;
    /**
     * Holds the most recently scheduled retry task; each new retry replaces it.
     */
    public TimerTask retryTask = null;
    /**
     * Counts retries of the current deeplink request. It is updated on the timer thread and reset
     * to 0 once three retries have failed.
     */
    public int retryCount = 0;

    public interface Callback2<Param> {
        void onSuccess(String response, int responseCode, Param param);
        void onError(int responseCode, Param param);
    }

    public ApiConnectionManager(Callback2<Param> callback, Param param) {
        this.param = param;
        this.callback = callback;
    }

    /**
     * Sends synchronously and calls exactly one callback method per call.
     */
    public void handleResponse(ApiRequest request) {
        String response = "";
        try {
            // If send throws, the error is logged and reported to onError.
            response = request.send();
        } catch (Exception e) {
            AbxLog.e(e, true);
            // responseCode is whatever the request last read, or 0 if it never read a reply.
            callback.onError(request.responseCode, param);
            return;
        }

        if(request.isSuccess()) {
            callback.onSuccess(response, request.responseCode, param);
        } else if (request.isNotFoundOrServerError()){
            // getAndSet(true) only sets the shared flag; the previous value is ignored.
            InvalidAppKeyState.flag.getAndSet(true);
            AbxLog.w("Warning!! :: wrong appkey : " + response, true);
            callback.onError(request.responseCode, param);
        } else if (request.isBadRequest()) {
            InvalidAppKeyState.flag.getAndSet(true);
            AbxLog.w("Warning!! :: Appkey is not valid. " + response, true);
            AbxLog.w("Broken connection to SelveDexRm. Skip retry uploading events. " + response, true);
            // Of the classified outcomes, only 400 dispatches the stop-all event as well as
            // flagging the key.
            EventDispatcher.getInstance().handler.dispatch("SelvedexAllStop");
            callback.onError(request.responseCode, param);
        } else {
            // Reached for 1xx, 3xx, 4xx codes other than 400 and 404, and the code 0 that send
            // leaves after an IOException.
            AbxLog.d("Broken connection to SelveDexRm. Skip retry uploading events. " + response, true);
            callback.onError(request.responseCode, param);
        }
    }

    /**
     * Uses the same classification as handleResponse but returns it as a value. Success wraps the
     * code and body; failures wrap the exception or the response text. The callback and param are
     * not used.
     */
    public Result<ApiResponse> parseResult(ApiRequest request) {
        String response = "";
        try {
            response = request.send();
        } catch (Exception e) {
            AbxLog.e(e, true);
            return Error.of(e);
        }

        if(request.isSuccess()) {
            return Success.of(new ApiResponse(request.responseCode, response));
        } else if (request.isNotFoundOrServerError()){
            InvalidAppKeyState.flag.getAndSet(true);
            AbxLog.w("Warning!! :: wrong appkey : " + response, true);
            return Error.of(response);
        } else if (request.isBadRequest()) {
            InvalidAppKeyState.flag.getAndSet(true);
            AbxLog.w("Warning!! :: Appkey is not valid. " + response, true);
            AbxLog.w("Broken connection to SelveDexRm. Skip retry uploading events. " + response, true);
            EventDispatcher.getInstance().handler.dispatch("SelvedexAllStop");
            return Error.of(response);
        } else {
            AbxLog.d("Broken connection to SelveDexRm. Skip retry uploading events. " + response, true);
            return Error.of(response);
        }
    }

    /**
     * Like handleResponse, except two outcomes are not errors yet: a 2xx reply whose body is
     * exactly {"deeplink":null}, and a 404/5xx reply. Both go to scheduleRetry, which calls back
     * into this method later.
     */
    public void handleDeeplinkResponse(ApiRequest request) {
        String response = "";
        try {
            response = request.send();
        } catch (Exception e) {
            AbxLog.e(e, true);
            callback.onError(request.responseCode, param);
            return;
        }

        if(request.isSuccess()) {
            // This is an exact string match, so any other spacing or field order counts as a real
            // result and goes to onSuccess.
            if (response != null && response.equals("{\"deeplink\":null}")) {
                scheduleRetry(request);
            } else {
                callback.onSuccess(response, request.responseCode, param);
            }
        } else if (request.isNotFoundOrServerError()){
            InvalidAppKeyState.flag.getAndSet(true);
            AbxLog.w("Warning!! :: wrong appkey : " + response, true);
            scheduleRetry(request);
        } else if (request.isBadRequest()) {
            InvalidAppKeyState.flag.getAndSet(true);
            AbxLog.w("Warning!! :: Appkey is not valid. " + response, true);
            AbxLog.d("Broken connection to SelveDexRm. Skip retry uploading events. " + response, true);
            EventDispatcher.getInstance().handler.dispatch("SelvedexAllStop");
            // A 400 reply is never retried.
            callback.onError(request.responseCode, param);
        } else {
            AbxLog.d("Broken connection to SelveDexRm. Skip retry uploading events. " + response, true);
            callback.onError(request.responseCode, param);
        }
    }

    public final void scheduleRetry(final ApiRequest request) {
        // Trace from retryCount 0: retries fire after 5 s, 10 s and 15 s, each raising the count
        // by one. If the third attempt still needs a retry, the count is 3, so onError is called
        // and the count goes back to 0 for the next request.
        if (retryCount >= 3) {
            AbxLog.d("ApiConnectionManager retry failed. Skip retry uploading events.", true);
            callback.onError(request.responseCode, param);
            retryCount = 0;
        } else {
            // Each retry gets its own Timer, so the retry and its callbacks run on that timer's
            // thread; the timer is cancelled as its one task runs, which ends that thread.
            final Timer retryTimer = new Timer();
            retryTask = new TimerTask() {
                @Override
                public void run() {
                    retryTimer.cancel();
                    AbxLog.d("ApiConnectionManager retry : (" + (retryCount + 1) + "/3)", true);
                    // The count is raised before the attempt, so a nested scheduleRetry sees it
                    // and computes the next, longer delay.
                    retryCount += 1;
                    handleDeeplinkResponse(request);
                }
            };

            // The delay in milliseconds grows with the retry number: (0+1)*5000 = 5000, then
            // 10000, then 15000.
            retryTimer.schedule(retryTask, (retryCount + 1) * 5000);
        }
    }

    /**
     * Ignores both outcomes, so the no-argument constructor can still give every path a non-null
     * callback.
     */
    public static class NoOpCallback<Param> implements Callback2<Param> {

        @Override
        public void onSuccess(String response, int status, Param param) { }

        @Override
        public void onError(int status, Param param) { }
    }

    public static class ApiResponse {
        public ApiResponse(int statuscode, String response) { }
    }

    /**
     * The callback becomes a NoOpCallback, so the handle methods run but report to no one; param
     * stays null.
     */
    public ApiConnectionManager() {
        this.callback = new NoOpCallback<Param>();
    }

}
