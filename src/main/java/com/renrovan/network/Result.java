/*
 * Carries a request's outcome. The message is set only through the two-argument constructor; the
 * empty constructor leaves succeed false and message and data null. The setters return this, so a
 * success reads new Result<T>().setSucceed(true).setData(x).
 */
package com.renrovan.network;

/**
 * Outcome of a request: whether it succeeded, a message for a failure, and the data on success.
 */
public class Result<T> {
    private boolean succeed;
    private String message;
    private T data;

    public Result() {
    }

    public Result(boolean succeed, String message) {
        this.succeed = succeed;
        this.message = message;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public Result<T> setSucceed(boolean succeed) {
        this.succeed = succeed;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public Result<T> setData(T data) {
        this.data = data;
        return this;
    }
}
