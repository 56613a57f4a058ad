// Stand-in for Google's conversion tracking library (com.google.ads.conversiontracking.
// AdWordsRemarketingReporter): logs each remarketing report; nothing is sent.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AdWordsRemarketingReporter {
    public static void reportWithConversionId(Context context, String conversionId, Map<?, ?> customParameters) {
        Log.d("AdWordsRemarketing", "report " + conversionId + " " + customParameters);
    }
}
