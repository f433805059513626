package com.google.android.gms.tasks;

/**
 * Stand-in for a finished Google task: it holds a result or the exception it failed with.
 */
public class Task<T> {
    private final T result;
    private final Exception failure;

    private Task(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forFailure(Exception failure) {
        return new Task<>(null, failure);
    }

    /**
     * Returns the result, or throws the failure when it is of the given type.
     */
    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (failure != null) {
            if (exceptionType.isInstance(failure)) throw exceptionType.cast(failure);
            // Play services wraps other failures in RuntimeExecutionException, not
            // IllegalStateException.
            throw new IllegalStateException(failure);
        }
        return result;
    }
}
