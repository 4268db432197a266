package com.belmetra.app.api;

/**
 * Reply of a write call: success flag, the written object, or the server's error text.
 */
public class ApiPostResponse<T> {
    private boolean success;
    private T result;
    private String error;

    public boolean isSuccess() {
        return success;
    }

    public T getResult() {
        return result;
    }

    public String getError() {
        return error;
    }
}
