package com.lormeren.smartads.mobiletracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.lormeren.smartads.adremote.data.TagValueData;
import com.lormeren.smartads.adremote.data.Types;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;

public class BroadcastManager {

    /**
     * Receivers must register for this exact action. The extras always carry adNetwork, adFormat,
     * tag, adPlacement, resolution, eventType and screenName.
     */
    private static final String BROADCAST = "com.lormeren.smartad.eventBroadcast";

    /**
     * Register a broadcast event to be captured by mobile tracker.
     *
     * @param context    The app context.
     * @param event      The type of the event
     * @param network    The network or custom ad class responsable for ad.
     * @param placement  The placement where ad is presented [Banner, interstisial1, interstitial2...]
     * @param tag        The ad tag
     * @param resolution The resolution of the ad
     * @param screen     The activity that originated the event
     */
    public static void sendEvent(
            Context context
            , BannerEventType event
            , String network
            , Types.BannerType placement
            , TagValueData tag
            , String resolution
            , Activity screen) {

        // Anything other than CLICK, null included, is reported as an impression.
        String eventType = "adImpression";
        if (event == BannerEventType.CLICK) {
            eventType = "adClick";

        }

        String adFormat;
        // placement must not be null, because switching on a null enum throws
        // NullPointerException. Unlisted placements become UNKNOWN.
        switch (placement) {

            case BANNER_TYPE_STANDARD:
            case BANNER_TYPE_MEDIUM_RECTANGLE:
                adFormat = "STANDARD";
                break;

            case BANNER_TYPE_MULTI_PLAYER_FULL_MATCHEND:
            case BANNER_TYPE_MULTI_PLAYER_FULL_MATCHSTART:
            case BANNER_TYPE_SINGLE_PLAYER_FULL_INGAME:
            case BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHEND:
            case BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHSTART:
                adFormat = "INTERSTITIAL";
                break;

            default:
                adFormat = "UNKNOWN";
                break;
        }

        // Falls back to the tag's network name without its prefix, so NETWORK_TYPE_X becomes X.
        // tag must be non-null either way, since its value is always read below.
        if (network == null) {
            network = tag.getNetwork().toString().replace("NETWORK_TYPE_", "");
        }

        Bundle bundle = new Bundle();
        bundle.putString("adNetwork", network);
        bundle.putString("adFormat", adFormat);
        bundle.putString("tag", tag.getValue());
        bundle.putString("adPlacement", placement.toString());
        bundle.putString("resolution", resolution);
        bundle.putString("eventType", eventType);

        if (screen instanceof NamedActivity) {
            // If getLocalName throws, the class name is used instead, so screenName is always set.
            // screen itself must not be null.
            try {
                NamedActivity testNamed = (NamedActivity) screen;
                bundle.putString("screenName", testNamed.getLocalName());

            } catch (Exception e) {
                e.printStackTrace();
                bundle.putString("screenName", screen.getLocalClassName());

            }

        } else {
            bundle.putString("screenName", screen.getLocalClassName());

        }

        Intent intent = new Intent(BROADCAST);
        intent.putExtras(bundle);
        // Local broadcasts reach only receivers inside this app's process.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);

        SmartAdsInformationHelper.instance().log(String.format("(%s) sending event to mobile tracker: %s"
                , BroadcastManager.class.getName()
                , bundle.toString()));
    }

    public enum BannerEventType {
        CLICK,
        IMPRESSION
    }
}
