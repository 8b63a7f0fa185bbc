// Stand-in for the core kit's bundled HTTP client: a server's non-2xx answer.
package com.tapsdk.antiaddiction.skynet.exceptions;

public class AntiServerException extends Exception {

    public final int statusCode;
    public final String msg;

    public AntiServerException(int statusCode, String msg) {
        super(msg);
        this.statusCode = statusCode;
        this.msg = msg;
    }
}
