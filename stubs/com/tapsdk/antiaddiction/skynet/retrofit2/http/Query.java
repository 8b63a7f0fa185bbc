// Stand-in for the core kit's bundled HTTP client: the Query annotation that Skynet reads.
package com.tapsdk.antiaddiction.skynet.retrofit2.http;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Query {
    /**
     * Retrofit's Query also has an encoded flag, which this stub lacks.
     */
    String value();
}
