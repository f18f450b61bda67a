/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), which needs NetEase's cloud: only the members the plug-in calls. */
package com.netease.nimlib.sdk;

import java.util.concurrent.Callable;

/** The outcome of a request, handed to the callback when it is set (the stand-in's requests finish at once). */
public class InvocationFuture<T> {
    private T result;
    private int code;
    private Throwable exception;

    /** Runs the request: a NimServer.Failure becomes onFailed(code), any other exception onException. */
    public static <T> InvocationFuture<T> of(Callable<T> request) {
        InvocationFuture<T> future = new InvocationFuture<>();
        try {
            future.result = request.call();
        } catch (NimServer.Failure failure) {
            future.code = failure.code;
        } catch (Exception e) {
            future.exception = e;
        }
        return future;
    }

    public void setCallback(RequestCallback<T> callback) {
        if (exception != null) {
            callback.onException(exception);
        } else if (code != 0) {
            callback.onFailed(code);
        } else {
            callback.onSuccess(result);
        }
    }
}
