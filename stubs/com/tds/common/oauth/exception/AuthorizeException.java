// Stand-in for the sign-in SDK's authorisation failure.
package com.tds.common.oauth.exception;

public class AuthorizeException extends Exception {
}
