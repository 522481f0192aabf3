// Stand-in for the screen's ad handler over the ad network SDK: it requests and shows no ad.
package com.my.translate.languagetranslator;

import android.app.Activity;
import android.content.Context;

public class AdRequestHandler_Fb {

    public AdRequestHandler_Fb(Context context, Activity activity) {
    }

    public void requestIntrestial_handler(Context context) {
    }

    public void bannerad(Activity activity) {
    }
}
