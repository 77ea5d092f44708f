package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest: carries nothing, as there is no ad server to ask.
 */
public final class AdRequest {

    /** The answer to every load: the (absent) ad server had no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
