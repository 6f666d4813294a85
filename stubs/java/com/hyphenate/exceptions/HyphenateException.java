/* Stand-in for the Hyphenate chat SDK's HyphenateException. */
package com.hyphenate.exceptions;

/**
 * There is no getErrorCode here, unlike the SDK; the code only prefixes the message.
 */
public class HyphenateException extends Exception {
    public HyphenateException(int errorCode, String message) {
        super(errorCode + ": " + message);
    }
}
