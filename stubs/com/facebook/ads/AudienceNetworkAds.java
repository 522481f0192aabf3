// Stand-in for the ad network SDK (not served by the registry): it initialises nothing and shows no ad.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}
