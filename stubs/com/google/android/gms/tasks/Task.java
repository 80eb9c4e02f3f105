package com.google.android.gms.tasks;

// Stand-in for Google Play services' com.google.android.gms.tasks.Task: the finished result of a
// Play services call, a value or an exception.

public final class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    private Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    /** Throws the task's exception when it is of the type asked, else wraps it in an IllegalStateException. */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exception == null) {
            return result;
        }
        if (exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        throw new IllegalStateException(exception);
    }
}
