package com.caldatix.interfas;

/**
 * Answer of an HttpPost request without an id, delivered on the main thread.
 */
public interface HttpInterface {

    void requestSuccess(String result);

    void requestFail(String describe);
}
