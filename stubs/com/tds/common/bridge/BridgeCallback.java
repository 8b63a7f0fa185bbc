// Stand-in for the engine bridge host's result callback.
package com.tds.common.bridge;

public interface BridgeCallback {
    void onResult(String result);
}
