/*
 * Manages a waterfall of medium-rectangle AdMob banners, one AdView per ad unit tag, all stacked
 * in a RelativeLayout container found in the activity by resource name. The constructor builds the
 * AdViews through setupAdViews. refresh loads the banner at currentAdViewIndex, and the
 * AdListenerImpl callbacks return to this object, which moves to the next tag on a no-fill, shows
 * only the banner that loaded, and reports each result to listener with the tag index. enabled
 * controls the container's visibility, while position, offset and scale changes all go through
 * updatePosition, which places the container on screen.
 */
package com.lormeren.smartads;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeren.customevents.CustomEvents;
import com.lormeren.googleanalytics.GoogleAnalytics;
import com.lormeren.smartads.adremote.data.TagValueData;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class MediumRectAd extends SmartAd 
                          implements SmartAd.Listener {

  //-- Object Life Cycle
  public MediumRectAd(Activity activity, 
                      List<TagValueData> adUnits,
                      String identifier) {

      // Throws an AssertionFailedError for a null activity before any field is set.
      Assert.assertNotNull(String.format("(%s) activity MUST be not null. Cannot continue...",
                                          this.getClass().getName()), 
                           activity);

      currentActivity = activity;
      tags            = adUnits;

      // The banner starts disabled, so the container stays invisible until setEnabled(true).
      enabled           = false;
      horizontalOffset  = 0;
      verticalOffset    = 0;

      size = AdSize.MEDIUM_RECTANGLE;
      positionConstraint = SmartBannerPosition.MIDDLE_CENTER;
      scaleFactor = 1.0f;
      // setupAdViews, called next, reads currentActivity, tags, size and identifier, so all of
      // them must be assigned first.
      this.identifier = identifier;

     // Setup the ad unit views
      setupAdViews();
  }

//------------------------------------------------------------
  private void setupOrientationListener() {
        orientationListener = new OrientationEventListener(currentActivity) {
           // Starts at quadrant 0, so the first reading in any other quadrant triggers a
           // reposition.
           int currentQuadrant = 0;
           @Override public void onOrientationChanged(int orientation) {
              // Shifts the angle by 45 degrees so the quadrant changes halfway between upright
              // positions. For example, 30 gives -15, which wraps to 345, quadrant 3; 50 gives 5,
              // quadrant 0; 140 gives 95, quadrant 1.
              int rot = (orientation - 45);
              if (rot < 0)
                  rot = 360 + rot;

              int quadrant = rot / 90;
              // Repositions only when the quadrant changes, not on every sensor reading, and only
              // while the banner is enabled.
              if (currentQuadrant != quadrant) {
                currentQuadrant = quadrant;
                SmartAdsInformationHelper.instance().log(String.format("(%s) device rotated",
                        getClass().getName()));
                 if (enabled) {
                  updatePosition();
                 }
              }
           }
        };
        // Readings arrive only after enable; destroy disables the listener again.
        orientationListener.enable();
  }

  private void printPosition() {
  }

  public void refresh() {
      // Loads the tag at currentAdViewIndex. onAdLoaded and each final failure reset that index to
      // 0, so a refresh after a finished load starts again at the first tag.
      updateBanner();
  }

  public boolean isEnabled() {
    return enabled;
  }

//------------------------------------------------------------
  public void setEnabled(boolean enabled) {
     SmartAdsInformationHelper.instance().log(String.format("(%s) Set enabled: %s (%s)",
              this.getClass().getName(),
              enabled,
              identifier));
    // An unchanged value returns early without touching visibility.
    if (this.enabled == enabled) {
       SmartAdsInformationHelper.instance().log(String.format("(%s) Already set, returning (%s)",
                this.getClass().getName(),
                identifier));
      return;
    }
    this.enabled = enabled;
    if (this.enabled) {
       SmartAdsInformationHelper.instance().log(String.format("(%s) enabling (%s)",
               this.getClass().getName(),
               identifier));
      // Only the container's visibility changes; each AdView inside keeps the visibility that
      // onAdLoaded gave it.
      view.setVisibility(View.VISIBLE);
    } else {
       SmartAdsInformationHelper.instance().log(String.format("(%s) disabling (%s)",
              this.getClass().getName(),
              identifier));
     view.setVisibility(View.INVISIBLE);
    }
  }

  public boolean isHidden() {
      // GONE also counts as hidden, although this class sets only VISIBLE and INVISIBLE.
      return view.getVisibility() == View.INVISIBLE || view.getVisibility() == View.GONE;
  }


//------------------------------------------------------------
    public void setHidden(boolean hidden) {
        // While disabled, the request is dropped rather than stored, so a later setEnabled(true)
        // shows the container even after setHidden(true).
        if (enabled) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) setHidden - enabled, setting visibility - hidden=%s (%s)",
                    this.getClass().getName(),
                    hidden ? "true" : "false",
                    identifier));
            view.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        } else {
            SmartAdsInformationHelper.instance().log(String.format("(%s) setHidden - disabled, not setting visibility (%s)",
                    this.getClass().getName(),
                    identifier));
        }

    }
//------------------------------------------------------------
  
  public SmartBannerPosition getPositionConstraint() {
    return positionConstraint; 
  }
//------------------------------------------------------------
  public void setPositionConstraint(SmartBannerPosition pos) {
    // Each setter stores its value and calls updatePosition at once, so the new placement applies
    // without a reload.
    positionConstraint = pos;
    updatePosition();
  }
//------------------------------------------------------------
  public void setOffset(int hOffset, int vOffset) {
      horizontalOffset = hOffset;
      verticalOffset   = vOffset;
      updatePosition();
  }
//------------------------------------------------------------
  public void scale(float factor) {
    // The factor reaches each AdView through setScaleX and setScaleY; getWidth and getHeight stay
    // unscaled, so placement is computed from the unscaled size.
    scaleFactor = factor;
    updatePosition();
  }
//------------------------------------------------------------
  public void pause() {
  }
//------------------------------------------------------------
  public void resume() {
  }
//------------------------------------------------------------
  public void destroy() {
    SmartAdsInformationHelper.instance().log(String.format("(%s) Destroy (%s)",
            this.getClass().getName(),
            identifier));

      // Nulling the listener lets a repeated destroy skip this step.
      if (orientationListener != null) {
          orientationListener.disable();
          orientationListener = null;
      }

      // Detaches the container from its parent and destroys the AdViews inside it.
      if (view.getParent() != null) {
          ((ViewGroup)view.getParent()).removeView(view);
      }
      // The destroyed AdViews stay in adViews.
      for (int i = 0; i < adViews.size(); ++i) {
          ((AdView) adViews.get(i)).destroy();
      }
  }

//------------------------------------------------------------
  private void setupAdViews() {
    SmartAdsInformationHelper.instance().log(String.format("(%s) Setup (%s)",
            this.getClass().getName(),
            identifier));
    // When adViews already holds views, each one is detached from its parent and destroyed before
    // the list is replaced.
    if (adViews != null) {
        for (int i = 0; i < adViews.size(); ++i) {
            AdView adView = (AdView) adViews.get(i);
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adView.destroy();
        }
    }
    adViews = new ArrayList<>(tags.size());

    if (view != null && view.getParent() != null) {
          ((ViewGroup) view.getParent()).removeView(view);
    }

      // Looks up the container by the resource name ad_container in the activity's package, so the
      // activity's layout must contain a RelativeLayout with that id.
      view = (RelativeLayout) currentActivity.findViewById(currentActivity.getResources().getIdentifier(
                      "ad_container",
                      "id",
                      currentActivity.getPackageName()));
      view.setVisibility(View.INVISIBLE);

     // Creates one AdView per tag in list order, so adViews index i matches tags index i and the
     // waterfall tries tags in that order.
     for (int i = 0; i < tags.size(); ++i) {
        String tag = tags.get(i).getValue();
         SmartAdsInformationHelper.instance().log(String.format("(%s)         tag %d: %s",
                this.getClass().getName(),
                i,
                tag));

        AdView bannerView = new AdView(currentActivity);
        bannerView.setAdSize(size);
        bannerView.setAdUnitId(tag);

        // Each AdView gets its own AdListenerImpl that holds a reference to it, so the callbacks
        // tell this object which banner fired.
        AdListenerImpl adListener = new AdListenerImpl();
        adListener.listener = this;
        adListener.view         = bannerView;

        bannerView.setAdListener(adListener);
        // Each banner stays invisible until onAdLoaded shows the one that loaded.
        bannerView.setVisibility(View.INVISIBLE);

        view.addView(bannerView);

        adViews.add(bannerView);
    }

      // updatePosition and the next line both read adViews.get(0), so an empty tags list throws
      // IndexOutOfBoundsException here.
      updatePosition();

      AdView bannerView = (AdView) adViews.get(0);
      // Loading always begins with the first tag.
      currentAdViewIndex = 0;
  }
//------------------------------------------------------------
  private void updateBanner() {
     SmartAdsInformationHelper.instance().log(String.format("(%s) update - loading new request (%s)",
            this.getClass().getName(),
            identifier));
    // The banner is chosen on the calling thread, while loadAd runs on the UI thread through
    // runOnUiThread.
    final AdView bannerView = (AdView) adViews.get(currentAdViewIndex);
      currentActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
              AdRequest.Builder builder = new AdRequest.Builder();

              bannerView.loadAd(builder.build());
          }
      });

  }
//------------------------------------------------------------
  public void updatePosition() {
      Rect displayRect = new Rect();
      currentActivity.getWindowManager().getDefaultDisplay().getRectSize(displayRect);

      // The display rect may disagree with the configuration orientation, so the next block swaps
      // the sides to match it. In landscape, a 1080 x 1920 rect gives screenWidth 1920 and
      // screenHeight 1080.
      int currentOrientation = currentActivity.getResources().getConfiguration().orientation;
      int screenWidth;
      int screenHeight ;
      // Make the dimensions match the current orientation
      if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
        if (displayRect.height() > displayRect.width()) {
            screenWidth = displayRect.height();
            screenHeight = displayRect.width();
        } else {
            screenWidth = displayRect.width();
            screenHeight = displayRect.height();
        }
      } else {
          if (displayRect.width() > displayRect.height()) {
              screenWidth = displayRect.height();
              screenHeight = displayRect.width();
          } else {
              screenWidth = displayRect.width();
              screenHeight = displayRect.height();
          }
      }

      // Scale is set on every AdView, not on the container.
      for (int i = 0; i < adViews.size(); ++i) {
          AdView bannerView = (AdView) adViews.get(i);
          bannerView.setScaleX(scaleFactor);
          bannerView.setScaleY(scaleFactor);
      }

    SmartAdsInformationHelper.instance().log(String.format("(%s) update position: banner count: %d",
            this.getClass().getName(),
            adViews.size()));
      // Placement uses the first AdView's layout bounds for all banners, which share one AdSize.
      // These bounds are zero before the first layout pass.
      AdView bannerView = (AdView) adViews.get(0);
      Rect rect = new Rect(bannerView.getLeft(),
              bannerView.getTop(),
              bannerView.getRight(),
              bannerView.getBottom());
      // Example: MIDDLE_CENTER with a 300 x 250 banner on a 1080 x 1920 portrait screen gives left
      // = (1080 - 300) / 2 = 390 and top = (1920 - 250) / 2 = 835. A position not matched here
      // keeps the banner's current top and left.
      if (positionConstraint == SmartBannerPosition.TOP_LEFT) {
          rect.top = 0;
          rect.left = 0;
      } else if (positionConstraint == SmartBannerPosition.TOP_CENTER) {
          rect.top = 0;
          rect.left = (screenWidth - rect.width()) / 2;
      } else if (positionConstraint == SmartBannerPosition.TOP_RIGHT) {
          rect.top = 0;
          rect.left = screenWidth - rect.width();
      } else if (positionConstraint == SmartBannerPosition.MIDDLE_LEFT) {
          rect.top = (screenHeight - rect.height()) / 2;
          rect.left = 0;
      } else if (positionConstraint == SmartBannerPosition.MIDDLE_CENTER) {
          rect.top = (screenHeight - rect.height()) / 2;
          rect.left = (screenWidth - rect.width()) / 2;
      } else if (positionConstraint == SmartBannerPosition.MIDDLE_RIGHT) {
          rect.top = (screenHeight - rect.height()) / 2;
          rect.left = screenWidth - rect.width();
      } else if (positionConstraint == SmartBannerPosition.BOTTOM_LEFT) {
          rect.top = screenHeight - rect.height();
          rect.left = 0;
      } else if (positionConstraint == SmartBannerPosition.BOTTOM_CENTER) {
          rect.top = screenHeight - rect.height();
          rect.left = (screenWidth - rect.width()) / 2;
      } else if (positionConstraint == SmartBannerPosition.BOTTOM_RIGHT) {
          rect.top = screenHeight - rect.height();
          rect.left = screenWidth - rect.width();
      }

      // Offsets are added after anchoring, so negative values move the banner up or left; the
      // result is not clamped to the screen.
      rect.top += verticalOffset;
      rect.left += horizontalOffset;

      // Sets the container's bounds directly, with width and height taken from the first banner's
      // unscaled size.
      view.setTop(rect.top);
      view.setLeft(rect.left);
      view.setRight(rect.left + bannerView.getWidth());
      view.setBottom(rect.top + bannerView.getHeight());
  }
//-- Handling Ad Inner Events
  @Override
  public void onAdLoaded(Object view) {
        // view is the AdView that its AdListenerImpl passes in.
        AdView adView = (AdView) view;

        SmartAdsInformationHelper.instance().log(String.format("(%s) Received ad: %s (%s)",
                                                        this.getClass().getName(),
                                                        adView.getAdUnitId(),
                                                        identifier));

      updatePosition();

      // Hide other views
      for (Object o : adViews) {
          AdView a = (AdView) o;
          if (a == adView) {
              a.setVisibility(View.VISIBLE);
          } else {
              a.setVisibility(View.INVISIBLE);
          }
      }
      
    // Reports the index of the tag that filled, then resets it so the next refresh starts at the
    // first tag.
    listener.onReceiveAd(this, currentAdViewIndex);
    currentAdViewIndex = 0;

    // Custom User Events
      CustomEvents.instance().registerImpressionOfStandardBanner();

    // Google Analytics Hits
      GoogleAnalytics.instance().sendEvent("Banners", identifier, "Impressions");
  }
//------------------------------------------------------------
  @Override
  public void onAdFailedToLoad(Object view, int errorCode) {
      AdView adView = (AdView) view;
      SmartAdsInformationHelper.instance().log(String.format("(%s) Failed to receive ad - current ad unit index: %d, id: %s, view: %s (%s)",
              this.getClass().getName(),
              currentAdViewIndex,
              tags.get(currentAdViewIndex),
              adView.toString(),
              identifier));
      // A no-fill moves down the waterfall. With three tags that all return no fill: onNoFill(0)
      // then load index 1, onNoFill(1) then load index 2, onNoFill(2), then onFailedToReceiveAd
      // with index 2, and the index returns to 0.
      if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
          listener.onNoFill(this, currentAdViewIndex);

        if (currentAdViewIndex+1 < adViews.size()) {

            // Advance the current AdView index
          ++currentAdViewIndex;

          // Load the request with the new AdView index
          final AdView nextAdView = (AdView) adViews.get(currentAdViewIndex);
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    nextAdView.loadAd((new AdRequest.Builder()).build());
                }
            });

        } else {

            // Call out to the listener
          // The last tag's index is reported, and only then reset.
          listener.onFailedToReceiveAd(this, errorCode, currentAdViewIndex);
          currentAdViewIndex = 0;
        }

      } else {
          // Any other error stops the waterfall at once, without trying later tags; codes other
          // than the three named are logged as Unknown error.
          String error = "Unknown error";
          if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
           error = "Invalid request";
        } else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
           error = "Network error";
        } else if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
           error = "Internal error";
        }
         SmartAdsInformationHelper.instance().log(String.format("(%s) Failed to receive ad - %s (%s): %d",
                this.getClass().getName(),
                error, identifier,
                errorCode));
       // Reports the index that failed, then resets to the first tag.
       listener.onFailedToReceiveAd(this, errorCode, currentAdViewIndex);
       currentAdViewIndex = 0;
    }
  }
//------------------------------------------------------------
  @Override
  public void onAdOpened(Object view) { 
    // Do nothing
  }
//------------------------------------------------------------
  @Override
  public void onAdClosed(Object view) { 
    // Do nothing
  }
//------------------------------------------------------------
  @Override
  public void onAdLeftApplication(Object view) {
    // Passes currentAdViewIndex as it stands; onAdLoaded resets it to 0 after each fill.
    listener.onLeaveApplication(this, currentAdViewIndex);

    // Custom User Events
      CustomEvents.instance().registerClickOfStandardBanner();

      // Google Analytics Hits
      GoogleAnalytics.instance().sendEvent("Banner", identifier, "Click");
  }

  //-- Private Properties

  private Activity currentActivity;

  // Banner flags
  private boolean enabled;

    /**
     * Container that holds every AdView; its visibility carries the enabled and hidden state, and
     * updatePosition sets its bounds.
     */
    private RelativeLayout view;
    /**
     * Null until setupOrientationListener runs, and null again after destroy.
     */
    private OrientationEventListener orientationListener;

  // Banner positioning
  private int horizontalOffset;
  /**
   * Together with horizontalOffset, pixels that updatePosition adds to the anchored top and left.
   */
  private int verticalOffset;
  private SmartBannerPosition positionConstraint;
  /**
   * 1.0 means unscaled; it is applied as a view scale, not to the size used for placement.
   */
  private float scaleFactor;

  /**
   * Set to MEDIUM_RECTANGLE in the constructor before setupAdViews gives it to each AdView.
   */
  private AdSize size;
}
