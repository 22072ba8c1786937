// Stand-in for the ad SDK's (cymevia) server result callback.
package com.cymevia.sdk.server;

public interface APIResultCallback<T> {
    void onServerResult(ResultData<?> result);
    void onFailed(int responseCode);
}
