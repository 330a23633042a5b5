package com.caldatix.interfas;

/**
 * Answer of an HttpPost request, delivered on the main thread with the id the request was given.
 */
public interface HttpBuider {

    void requestSuccess(String result, String id);

    void requestFail(String result, String id);
}
