// Stand-in for Amazon APS's DTBAdRequest. A bid request answers on the main thread through the
// DTBAdCallback: a request with no slot, or a slot with an empty id, fails as a request error; any
// other gets a bid.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class DTBAdRequest {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final DTBAdNetworkInfo networkInfo;
    private List<DTBAdSize> sizes = Arrays.asList();

    public DTBAdRequest(Context context, DTBAdNetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = Arrays.asList(sizes);
    }

    public void loadAd(final DTBAdCallback callback) {
        mainHandler.post(() -> {
            boolean valid = !sizes.isEmpty();
            for (DTBAdSize size : sizes) {
                if (size.getSlotUUID() == null || size.getSlotUUID().isEmpty()) valid = false;
            }
            if (valid) {
                callback.onSuccess(new DTBAdResponse(UUID.randomUUID().toString()));
            } else {
                callback.onFailure(new AdError(AdError.ErrorCode.REQUEST_ERROR, "Invalid request: the slot id is empty"));
            }
        });
    }
}
