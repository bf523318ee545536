/*
 * Stand-in for the Facebook SDK's GraphRequest (a sign-in service, not rebuilt here): a Graph API
 * request, answered by DeviceAccounts; callbacks run on the main thread, as Facebook's do.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters = new Bundle();
    private Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Returns nothing, unlike the SDK's version, which returns a GraphRequestAsyncTask. Instead of
     * a network call, all requests are answered in a single main-thread run, in batch order.
     */
    public static void executeBatchAsync(final GraphRequestBatch batch) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (GraphRequest request : batch.requests) {
                GraphResponse response = DeviceAccounts.graph(request.accessToken == null ? null
                        : request.accessToken.getToken(), request.graphPath, request.parameters.getString("fields", "id,name"));
                if (request.callback != null) {
                    request.callback.onCompleted(response);
                }
            }
        });
    }
}
