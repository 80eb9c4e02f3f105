/*
 * Runs the subclass's onExecute on the AsyncTask background thread and records any exception it
 * throws. On the main thread it then sends the outcome to onResult or onError, which pass it on to
 * an optional Callback. Cancellation is reported through onError as an OperationCanceledException.
 */
package com.selmevex.async.tasks;

import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.support.v4.os.OperationCanceledException;

public abstract class CallbackTask<T> extends AsyncTask<Void, Void, T> {

    private Callback<T> callback;
    private Exception exception;

    public CallbackTask(@Nullable Callback<T> callback) {
        this.callback = callback;
    }

    @Override
    protected final T doInBackground(Void... voids) {
        try {
            return onExecute();
        } catch (Exception ex) {
            // A null return is also a valid success, so onPostExecute checks this field rather
            // than the result.
            exception = ex;
            return null;
        }
    }

    @Override
    protected final void onPostExecute(T result) {
        super.onPostExecute(result);
        if (exception == null) {
            onResult(result);
        } else {
            onError(exception);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // AsyncTask calls this instead of onPostExecute after cancel, so the callback still
        // receives an onError.
        onError(new OperationCanceledException("Execution was cancelled"));
    }

    protected abstract T onExecute() throws Exception;

    protected void onResult(T result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    protected void onError(Exception ex) {
        if (callback != null) {
            callback.onError(ex);
        }
    }

    public interface Callback<T> {

        void onResult(T t);

        void onError(Throwable e);
    }

}
