package com.dorbevex.android;

/**
 * Thrown by calls that need the SDK initialised.
 */
public class DorbeVexException extends RuntimeException {

    private DorbeVexException(String message) {
        super(message);
    }

    public static DorbeVexException newNotInitializedInstance() {
        return new DorbeVexException("DorbeVex has not been initialized: call DorbeVex.init first");
    }
}
