/*
 * Receives the request before execute, while its headers can still be changed.
 */
package rest.client;

import android.content.Context;

/** Prepares a request (its headers) before it is sent. */
public interface RequestCallback {

    void doWithRequest(Context context, ClientRequest request);
}
