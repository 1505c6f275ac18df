/*
 * Stand-in for the ad service's ad request: it carries nothing, because the stand-in ads need no
 * targeting.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
