// Stand-in for the engine bridge host's BridgeParam annotation.
package com.tds.common.bridge.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface BridgeParam {
    String value();
}
