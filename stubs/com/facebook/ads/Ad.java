// Stand-in for Facebook Audience Network (not served here): Ad, what every ad object is.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void destroy();
}
