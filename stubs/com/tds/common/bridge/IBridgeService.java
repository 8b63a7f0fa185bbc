// Stand-in for the engine bridge host's service marker; the engine bridge itself is not rebuilt.
package com.tds.common.bridge;

public interface IBridgeService {
}
