/*
 * Stand-in for the ad service's AdRequest (an ad service is not rebuilt here). It only carries the
 * calls the app makes; no ad is ever requested.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
