package com.quavaza.util;

/**
 * Stand-in for the Google Play billing helper's IabResult: a billing response code (0 is success) and a message.
 */
public class IabResult {

    private final int response;
    private final String message;

    /**
     * The message is kept as given, unlike the billing sample's IabResult, which appends the
     * response description.
     */
    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
