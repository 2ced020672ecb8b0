/*
 * Result of an asynchronous request: onComplete with any values, or onError with a code and
 * message.
 */
package com.valretix.core;

public interface RequestCallback {

    void onComplete(Object... args);

    void onError(int errorCode, String errorMsg);
}
