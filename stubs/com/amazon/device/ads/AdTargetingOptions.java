/* Stand-in for the Amazon ads SDK's AdTargetingOptions. */
package com.amazon.device.ads;

public class AdTargetingOptions {

    /** The stand-in network targets no one: every request is served alike. */
    public AdTargetingOptions enableGeoLocation(boolean enable) {
        return this;
    }
}
