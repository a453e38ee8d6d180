package com.bralerix.model.app;

/**
 * Envelope of every answer of the app's backend: errorCode 0 means success, data holds the
 * payload.
 */
public class ResultData<T> {
    public int errorCode;
    public String errorMsg;
    public T data;
}
