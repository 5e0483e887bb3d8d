// Stand-in for the old ad SDK's AdRequest: ads are not rebuilt here, and it asks nothing.
package com.google.ads;

public class AdRequest {
}
