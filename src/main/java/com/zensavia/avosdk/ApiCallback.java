/*
 * Receives the outcome of a backend request: a result or a failure.
 */
package com.zensavia.avosdk;

interface ApiCallback {
    void onSuccess(Object object);
    void onFailure(Throwable throwable);
}
