// Stand-in for the core kit's bundled HTTP client: request headers ("Name: value") that Skynet sends.
package com.tapsdk.antiaddiction.skynet.retrofit2.http;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Headers {
    String[] value();
}
