/* Stand-in for the Amazon ads SDK's AdProperties: handed to onAdLoaded, read by nobody here. */
package com.amazon.device.ads;

public class AdProperties {
}
