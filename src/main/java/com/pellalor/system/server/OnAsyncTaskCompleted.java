/*
 * Result callback; objects carries extras such as the fetched Store.
 */
package com.pellalor.system.server;

public interface OnAsyncTaskCompleted {
    void onRequestCompleted(HandlerHttpRequest handlerHttpRequest, Object... objects);
}
