/*
 * Keeps four registries of ad objects (banners, medium rectangles, interstitials and fullscreen
 * ads) and exposes them to callers through plain integer handles. Each create method builds an ad,
 * gives it the shared listener, appends it to its list and returns its position as the handle.
 * Every other per-ad method looks the handle up, checks it, casts the entry and forwards the call.
 * Destroying an ad swaps its slot for a bare Object, so the lists only grow and a handle keeps
 * pointing at the same slot. pause and resume sweep all four lists at once.
 */
package com.lormeren.smartads;

import android.app.Activity;

import com.lormeren.smartads.adremote.data.TagValueData;
import com.lormeren.smartads.adremote.data.Types;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Abstract, so only subclasses are instantiated.
 */
public abstract class SmartAdsAPI {
	/**
	 * The element type is Object so that a destroyed entry can be replaced by a plain Object
	 * placeholder. Live entries here are always SmartBanner, which the casts below rely on.
	 */
	protected ArrayList<Object> banners = new ArrayList<Object>();
	/**
	 * Created in the constructor rather than at its declaration. It holds MediumRectAd entries or
	 * placeholders.
	 */
	protected ArrayList<Object> mediumRectAds;
	protected ArrayList<Object> interstitials = new ArrayList<Object>();
	protected ArrayList<Object> fullscreenAds = new ArrayList<Object>();

	private Timer timer;
	/**
	 * Each create method passes the value this field holds at that moment, so an ad created while
	 * it is still null receives null.
	 */
	protected SmartAd.SmartAdListener listener;

	/**
	 * Only logs the library version. The lists are ready from the field initializers plus the
	 * mediumRectAds assignment here.
	 */
	public SmartAdsAPI(Activity activity) {
		mediumRectAds = new ArrayList<Object>();
		SmartAdsInformationHelper.instance().log("(SmartAdsAPI) Initializing - version: " + SmartAdsInformationHelper.getLibVersion());
	}

	/**
	 * The refresh timeout and logsTag go straight to the SmartBanner constructor. The banner type
	 * and listener are applied before the handle is returned.
	 */
	public int createBanner(Activity activity, Types.BannerType bannerType, List<TagValueData> adUnit, AdSize size, long refreshTimeOutInMiliseconds, String logsTag) {
		SmartBanner banner = new SmartBanner(activity, adUnit, size, refreshTimeOutInMiliseconds, logsTag);
		banner.setBannerType(bannerType);
		banners.add(banner);
		banner.setListener(listener);
		
		// The banner was just appended, so its index is the handle for every other banner method.
		// For example, after two earlier creates with one of them destroyed, this returns 2,
		// because the placeholder still occupies its slot.
		return banners.indexOf(banner);
	}
	
	/**
	 * Releases the banner but keeps its slot occupied, so the handles of later banners do not
	 * shift.
	 */
	public void destroyBanner(int bannerId) {
        // This check is shared by all per-ad methods: the index must lie inside the list, and the
        // slot must not hold the Object placeholder left by a destroy.
        if (banners.size() > bannerId && banners.get(bannerId).getClass() != Object.class) {
            SmartBanner banner = (SmartBanner) banners.get(bannerId);
    		banner.destroy();
    		// Replacing rather than removing keeps every other index stable. The slot is never
    		// reused, because create always appends.
    		banners.set(bannerId, new Object());
        } else{
        	// Reached both for a handle already destroyed and for one never issued. Only banner
        	// destroys log this; the other destroy methods return silently.
        	SmartAdsInformationHelper.instance().log(String.format("(%s) Banner %d already destroyed", this.getClass().getName(), bannerId));
        }
	}
	
	/**
	 * Replaces the tag/value list the banner uses as its ad units. A handle that fails the check
	 * is ignored, as in every setter here.
	 */
	public void setBannerAdUnits(List<TagValueData> adUnits, int bannerId) {
	    if (banners.size() > bannerId && banners.get(bannerId).getClass() != Object.class) {  
		    SmartBanner banner = (SmartBanner) banners.get(bannerId);
    		banner.setTags(adUnits);
    	}
	}

	/**
	 * Moves the banner by position constraint; setBannerOffset below adjusts it by x and y.
	 */
	public void setBannerPosition(SmartBannerPosition position, int bannerId) {
        if (banners.size() > bannerId && banners.get(bannerId).getClass() != Object.class) {
            SmartBanner banner = (SmartBanner) banners.get(bannerId);
    		banner.setPositionConstraint(position);
        }
	}
	
	public void setBannerOffset(int x, int y, int bannerId) {
	    if (banners.size() > bannerId && banners.get(bannerId).getClass() != Object.class) {
	        SmartBanner banner = (SmartBanner) banners.get(bannerId);
	        banner.setOffset(x, y);
	    }
	    
	}

	/**
	 * An unknown or destroyed handle reports false rather than throwing, as isBannerHidden does.
	 */
	public boolean isBannerEnabled(int bannerId) {
	    if (banners.size() > bannerId && banners.get(bannerId).getClass() != Object.class) {
            SmartBanner banner = (SmartBanner) banners.get(bannerId);
    		return banner.isEnabled();
	    }
	    
	    return false;
	}
	
	public void setBannerEnabled(boolean isEnabled, int bannerId) {
	    if (banners.size() > bannerId && banners.get(bannerId).getClass() != Object.class) {
            SmartBanner banner = (SmartBanner) banners.get(bannerId);
    		banner.setEnabled(isEnabled);
	    }
		
	}
	
	public boolean isBannerHidden(int bannerId) {
	    if (banners.size() > bannerId && banners.get(bannerId).getClass() != Object.class) {
            SmartBanner banner = (SmartBanner) banners.get(bannerId);
    		return banner.isHidden();
	    }
		
		return false;
	}
	
	public void setBannerHidden(boolean isHidden, int bannerId) {
	    if (banners.size() > bannerId && banners.get(bannerId).getClass() != Object.class) {
            SmartBanner banner = (SmartBanner) banners.get(bannerId);
    		banner.setHidden(isHidden);
	    }
		
	}
	
	public void updateBannerView(int bannerId) {
	    if (banners.size() > bannerId && banners.get(bannerId).getClass() != Object.class) {
            SmartBanner banner = (SmartBanner) banners.get(bannerId);
    		banner.updateBannerView();
    	}
	}
	
	/**
	 * Points an existing banner at another Activity without changing its handle.
	 */
	public void setBannerActivity(Activity activity, int bannerId) {
        if (banners.size() > bannerId && banners.get(bannerId).getClass() != Object.class) {
            SmartBanner banner = (SmartBanner) banners.get(bannerId);
            banner.setBannerActivity(activity);
    	}
    }

	public void refreshBanner(int bannerId) {
	    if (banners.size() > bannerId && banners.get(bannerId).getClass() != Object.class) {
            SmartBanner banner = (SmartBanner) banners.get(bannerId);
    		banner.refresh();
    	}
	}
	
	/**
	 * Pauses one banner only; pause() further down covers every live ad.
	 */
	public void pauseBanner(int bannerId) {
	    if (banners.size() > bannerId && banners.get(bannerId).getClass() != Object.class) {
            SmartBanner banner = (SmartBanner) banners.get(bannerId);
    		banner.pause();
    	}
	}
	
	public void resumeBanner(int bannerId) {
	    if (banners.size() > bannerId && banners.get(bannerId).getClass() != Object.class) {
            SmartBanner banner = (SmartBanner) banners.get(bannerId);
    		banner.resume();
    	}
	}

	// Interstitial

	public int createInterstitial(Activity activity, Types.BannerType bannerType, List<TagValueData> adUnit,
									SmartAd.ExhibitionType exhibitionType,
									long timeIntervalOrEventCount, 
									int exhibitionProbability, 
									int retryTimeOutInWifiInSeconds,	
									int retryTimeOutInCellularInSeconds, 
									String logsTag) {
		
		// exhibitionProbability is passed only to the constructor and is not checked here.
		SmartInterstitial interstitial = new SmartInterstitial(activity, adUnit, exhibitionType, exhibitionProbability);
		// The single numeric argument is read according to exhibitionType. TIME_INTERVAL makes it
		// an interval, and any other type makes it an event count. For example, TIME_INTERVAL with
		// 60000 sets the interval to 60000, while another type with 3 sets the event count to 3.
		if (exhibitionType == SmartAd.ExhibitionType.TIME_INTERVAL){
			interstitial.setExhibitionInterval(timeIntervalOrEventCount);
		} else{
			interstitial.setExhibitionEventCount(timeIntervalOrEventCount);
		}
		
		interstitial.setBannerType(bannerType);
		// The cellular and Wi-Fi retry timeouts are set separately, both taken in seconds.
		interstitial.setCascadeRetryInCellularIntervalInSec(retryTimeOutInCellularInSeconds);
		interstitial.setCascadeRetryInWifiIntervalInSec(retryTimeOutInWifiInSeconds);
		interstitial.setListener(listener);
		interstitials.add(interstitial);
		interstitial.identifier = logsTag;
		// start is the last step, after the type, retry timeouts, listener and identifier are all
		// set. createFullscreenAd makes no such call.
		interstitial.start();
		
		// Handles for interstitials are a separate number space from banner handles, and they also
		// start at 0.
		return interstitials.indexOf(interstitial);
	}
	
	/**
	 * Uses the same placeholder scheme as destroyBanner, but an unknown handle is ignored without
	 * logging.
	 */
	public void destroyInterstitial(int interstitialId) {
	    if (interstitials.size() > interstitialId && interstitials.get(interstitialId).getClass() != Object.class) {
	        SmartInterstitial interstitial = (SmartInterstitial) interstitials.get(interstitialId);
	        interstitial.destroy();
	        interstitials.set(interstitialId, new Object());
	    }
	}
	
	public void setInterstitialAdUnits(List<TagValueData> adUnits, int interstitialId) {
        if (interstitials.size() > interstitialId && interstitials.get(interstitialId).getClass() != Object.class) {
            SmartInterstitial interstitial = (SmartInterstitial) interstitials.get(interstitialId);
            interstitial.setTags(adUnits);
        }
	}

	/**
	 * Calls registerAndTryToShow, whereas showInterstitial below calls show directly.
	 */
	public void registerEventAndTryToShowInterstitial(int interstitialId) {
	    if (interstitials.size() > interstitialId && interstitials.get(interstitialId).getClass() != Object.class) {	        
            SmartInterstitial interstitial = (SmartInterstitial) interstitials.get(interstitialId);
            interstitial.registerAndTryToShow();
        }	    
	}
	
	public void showInterstitial(int interstitialId) {
	    if (interstitials.size() > interstitialId && interstitials.get(interstitialId).getClass() != Object.class) {
	        SmartInterstitial interstitial = (SmartInterstitial) interstitials.get(interstitialId);
	        interstitial.show();
	    }
	}
	
	/**
	 * This can be called whatever exhibition type was chosen at creation. It does not change that
	 * type; setInterstitialExhibitionEventCount behaves the same way.
	 */
	public void setInterstitialExhibitionInterval(long timeIntervalInMiliseconds, int interstitialId) {
	    if (interstitials.size() > interstitialId && interstitials.get(interstitialId).getClass() != Object.class) {
            SmartInterstitial interstitial = (SmartInterstitial) interstitials.get(interstitialId);
            interstitial.setExhibitionInterval(timeIntervalInMiliseconds);
        }
	}

	public void setInterstitialExhibitionEventCount(long eventCount, int interstitialId) {
	    if (interstitials.size() > interstitialId && interstitials.get(interstitialId).getClass() != Object.class) {
            SmartInterstitial interstitial = (SmartInterstitial) interstitials.get(interstitialId);
            interstitial.setExhibitionEventCount(eventCount);
        }
	}
	
	public void pauseInterstitial(int interstitialId) {
	    if (interstitials.size() > interstitialId && interstitials.get(interstitialId).getClass() != Object.class) {
            SmartInterstitial interstitial = (SmartInterstitial) interstitials.get(interstitialId);
            interstitial.pause();
        }
	}
	
	public void resumeInterstitial(int interstitialId) {
	    if (interstitials.size() > interstitialId && interstitials.get(interstitialId).getClass() != Object.class) {
            SmartInterstitial interstitial = (SmartInterstitial) interstitials.get(interstitialId);
            interstitial.resume();
        }
	}
	
	/**
	 * Writes the same field that createInterstitial fills from logsTag.
	 */
	public void setInterstitialIdentifier(String identifier, int interstitialId) {
	    if (interstitials.size() > interstitialId && interstitials.get(interstitialId).getClass() != Object.class) {
            SmartInterstitial interstitial = (SmartInterstitial) interstitials.get(interstitialId);
            interstitial.identifier = identifier;
        }
	}
	
	/**
	 * Rebinds the interstitial to another Activity while its handle stays the same.
	 */
	public void setInterstitialActivity(Activity activity, int interstitialId) {
	    if (interstitials.size() > interstitialId && interstitials.get(interstitialId).getClass() != Object.class) {
            SmartInterstitial interstitial = (SmartInterstitial) interstitials.get(interstitialId);
            interstitial.setInterstitialActivity(activity);
        }
	}

	// Fullscreen

	public int createFullscreenAd(Activity activity, Types.BannerType bannerType,  List<TagValueData> adUnit, SmartAd.ExhibitionType exhibitionType,
								  long exhibitionValue, 
								  int exhibitionProbability, 
								  boolean shouldStretch, 
								  String logsTag) {
		// Logs the exhibition type before the ad is built.
		SmartAdsInformationHelper.instance().log(String.format("(%s) create fullscreen ad - Type: %s", this.getClass().getName(), exhibitionType));
		
		// shouldStretch is passed only to the constructor.
		SmartFullscreenAd fullscreenAd = new SmartFullscreenAd(activity, adUnit, exhibitionType, exhibitionProbability, shouldStretch);
		// The numeric argument is selected the same way as in createInterstitial: TIME_INTERVAL
		// sets the interval, and any other type sets the event count.
		if (exhibitionType == SmartAd.ExhibitionType.TIME_INTERVAL){
			fullscreenAd.setExhibitionInterval(exhibitionValue);
		} else{
			fullscreenAd.setExhibitionEventCount(exhibitionValue);
		}
		
		fullscreenAd.setBannerType(bannerType);
		// The listener and identifier are assigned directly as fields rather than through setters.
		fullscreenAd.listener = listener;
		fullscreenAd.identifier = logsTag;
		
		fullscreenAds.add(fullscreenAd);
		
		// Fullscreen handles form their own index space over fullscreenAds.
		return fullscreenAds.indexOf(fullscreenAd);
	}
	
	/**
	 * The slot gets a placeholder, so later fullscreen handles keep their positions.
	 */
	public void destroyFullscreenAd(int fullscreenId) {
	    if (fullscreenAds.size() > fullscreenId && fullscreenAds.get(fullscreenId).getClass() != Object.class) {
            SmartFullscreenAd fullscreenAd = (SmartFullscreenAd) fullscreenAds.get(fullscreenId);
            fullscreenAd.destroy();
            fullscreenAds.set(fullscreenId, new Object());
        }
	}
	
	public void setFullscreenAdAdUnits(List<TagValueData> adUnits, int fullscreenId) {
	    if (fullscreenAds.size() > fullscreenId && fullscreenAds.get(fullscreenId).getClass() != Object.class) {
            SmartFullscreenAd fullscreenAd = (SmartFullscreenAd) fullscreenAds.get(fullscreenId);
            fullscreenAd.setTags(adUnits);
        }
	}

	/**
	 * Forwards to registerAndTryToShow; showFullscreenAd calls show instead.
	 */
	public void registerEventAndTryToShowFullscreenAd(int fullscreenId) {
	    if (fullscreenAds.size() > fullscreenId && fullscreenAds.get(fullscreenId).getClass() != Object.class) {
            SmartFullscreenAd fullscreenAd = (SmartFullscreenAd) fullscreenAds.get(fullscreenId);
            fullscreenAd.registerAndTryToShow();
        }
	}
	
	public void showFullscreenAd(int fullscreenId) {
	    if (fullscreenAds.size() > fullscreenId && fullscreenAds.get(fullscreenId).getClass() != Object.class) {
            SmartFullscreenAd fullscreenAd = (SmartFullscreenAd) fullscreenAds.get(fullscreenId);
            fullscreenAd.show();
        }
	}
	
	public void setFullscreenAdExhibitionInterval(long exhibitionIntervalInMiliseconds, int fullscreenId) {
	    if (fullscreenAds.size() > fullscreenId && fullscreenAds.get(fullscreenId).getClass() != Object.class) {
            SmartFullscreenAd fullscreenAd = (SmartFullscreenAd) fullscreenAds.get(fullscreenId);
            fullscreenAd.setExhibitionInterval(exhibitionIntervalInMiliseconds);
        }
	}

	public void setFullscreenAdExhibitionEventCount(long exhibitionEventCount, int fullscreenId) {
	    if (fullscreenAds.size() > fullscreenId && fullscreenAds.get(fullscreenId).getClass() != Object.class) {
            SmartFullscreenAd fullscreenAd = (SmartFullscreenAd) fullscreenAds.get(fullscreenId);
            fullscreenAd.setExhibitionEventCount(exhibitionEventCount);
        }
	}
	
	public void pauseFullscreenAd(int fullscreenId) {
	    if (fullscreenAds.size() > fullscreenId && fullscreenAds.get(fullscreenId).getClass() != Object.class) {
            SmartFullscreenAd fullscreenAd = (SmartFullscreenAd) fullscreenAds.get(fullscreenId);
            fullscreenAd.pause();
        } 
	}
	
	public void resumeFullscreenAd(int fullscreenId) {
	    if (fullscreenAds.size() > fullscreenId && fullscreenAds.get(fullscreenId).getClass() != Object.class) {
            SmartFullscreenAd fullscreenAd = (SmartFullscreenAd) fullscreenAds.get(fullscreenId);
            fullscreenAd.resume();
        }
	}
	
	/**
	 * Overwrites the identifier that createFullscreenAd set from logsTag.
	 */
	public void setFullscreenAdIdentifier(String identifier, int fullscreenId) {
	    if (fullscreenAds.size() > fullscreenId && fullscreenAds.get(fullscreenId).getClass() != Object.class) {
            SmartFullscreenAd fullscreenAd = (SmartFullscreenAd) fullscreenAds.get(fullscreenId);
            fullscreenAd.identifier = identifier;
        }
	}
	
	public void setFullscreenAdActivity(Activity activity, int fullscreenId) {
	    if (fullscreenAds.size() > fullscreenId && fullscreenAds.get(fullscreenId).getClass() != Object.class) {
            SmartFullscreenAd fullscreenAd = (SmartFullscreenAd) fullscreenAds.get(fullscreenId);
            fullscreenAd.setFullscreenAdActivity(activity);
        }
	}
	

	/**
	 * Takes no size or refresh arguments; logsTag goes to the MediumRectAd constructor.
	 */
	public int createMediumRect(Activity activity, Types.BannerType bannerType,  List<TagValueData> adUnit, String logsTag) {
		MediumRectAd mRect = new MediumRectAd(activity, adUnit, logsTag);
		mRect.setBannerType(bannerType);
		mediumRectAds.add(mRect);
		// The listener is set after the append but still before the handle is returned.
		mRect.listener = listener;
		return mediumRectAds.indexOf(mRect);
	}

	/**
	 * bannerId here indexes mediumRectAds, not banners. Handles from createBanner and
	 * createMediumRect are separate number spaces, and the same number can refer to different ads
	 * in each.
	 */
	public void destroyMediumRect(int bannerId) {
        if (mediumRectAds.size() > bannerId && mediumRectAds.get(bannerId).getClass() != Object.class) {
            MediumRectAd mRect = (MediumRectAd) mediumRectAds.get(bannerId);
            mRect.destroy();
            mediumRectAds.set(bannerId, new Object());
        }
	}
	
	/**
	 * Replaces the medium rectangle's ad units. A handle that fails the check is ignored.
	 */
	public void setMediumRectAdUnits(List<TagValueData> adUnits, int bannerId) {
        if (mediumRectAds.size() > bannerId && mediumRectAds.get(bannerId).getClass() != Object.class) {
            MediumRectAd mRect = (MediumRectAd) mediumRectAds.get(bannerId);
            mRect.setTags(adUnits);
        }
	}

	/**
	 * Medium rectangles support position, offset, enable and refresh, but have no hidden, activity
	 * or per-ad pause setters in this class.
	 */
	public void setMediumRectPosition(SmartBannerPosition position, int bannerId) {
	    if (mediumRectAds.size() > bannerId && mediumRectAds.get(bannerId).getClass() != Object.class) {
            MediumRectAd mRect = (MediumRectAd) mediumRectAds.get(bannerId);
            mRect.setPositionConstraint(position);
	    }
	}
	
	public void setMediumRectOffset(int x, int y, int bannerId) {
	    if (mediumRectAds.size() > bannerId && mediumRectAds.get(bannerId).getClass() != Object.class) {
            MediumRectAd mRect = (MediumRectAd) mediumRectAds.get(bannerId);
            mRect.setOffset(x, y);
	    }
	}

	public void setMediumRectEnabled(boolean isEnabled, int bannerId) {
	    if (mediumRectAds.size() > bannerId && mediumRectAds.get(bannerId).getClass() != Object.class) {
            MediumRectAd mRect = (MediumRectAd) mediumRectAds.get(bannerId);
            mRect.setEnabled(isEnabled);
	    }
	}
	
	public void refreshMediumRect(int bannerId) {
	    if (mediumRectAds.size() > bannerId && mediumRectAds.get(bannerId).getClass() != Object.class) {
            MediumRectAd mRect = (MediumRectAd) mediumRectAds.get(bannerId);
            mRect.refresh();
        } 	    
	}
	
	/**
	 * Pauses every live ad in this order: banners, interstitials, fullscreen ads, then medium
	 * rectangles. Placeholders are skipped.
	 */
	public void pause() {
	    for (int i = 0; i < banners.size(); i++) {
	        // No bounds check is needed in the sweep because i stays below size; only the
	        // placeholder test remains.
	        if (banners.get(i).getClass() != Object.class) {
	            ((SmartBanner)banners.get(i)).pause();
	        }
	    }
	    
        for (int i = 0; i < interstitials.size(); i++) {
            if (interstitials.get(i).getClass() != Object.class) {
                ((SmartInterstitial)interstitials.get(i)).pause();
            }
        }
        
        for (int i = 0; i < fullscreenAds.size(); i++) {
            if (fullscreenAds.get(i).getClass() != Object.class) {
                ((SmartFullscreenAd)fullscreenAds.get(i)).pause();
            }
        }
        
        for (int i = 0; i < mediumRectAds.size(); i++) {
            if (mediumRectAds.get(i).getClass() != Object.class) {
                ((MediumRectAd)mediumRectAds.get(i)).pause();
            }
        }
	}
	
	/**
	 * Mirrors pause in the same list order, resuming every live ad and skipping placeholders.
	 */
	public void resume() {
	    for (int i = 0; i < banners.size(); i++) {
            if (banners.get(i).getClass() != Object.class) {
                ((SmartBanner)banners.get(i)).resume();
            }
        }
        
        for (int i = 0; i < interstitials.size(); i++) {
            if (interstitials.get(i).getClass() != Object.class) {
                ((SmartInterstitial)interstitials.get(i)).resume();
            }
        }
    	for (int i = 0; i < fullscreenAds.size(); i++) {
    		if (fullscreenAds.get(i).getClass() != Object.class) {
                ((SmartFullscreenAd)fullscreenAds.get(i)).resume();
            }
    	}
    	
    	for (int i = 0; i < mediumRectAds.size(); i++) {
            if (mediumRectAds.get(i).getClass() != Object.class) {
                ((MediumRectAd)mediumRectAds.get(i)).resume();
            }
        }
	}
	
	/**
	 * Switches logging on the shared SmartAdsInformationHelper instance, which also receives the
	 * constructor's version line and destroyBanner's message.
	 */
	public void setLogEnabled(boolean enabled) {
		SmartAdsInformationHelper.instance().setLogEnabled(enabled);
	}
	
	/**
	 * Returns the same field that the create methods hand to each new ad.
	 */
	public SmartAd.SmartAdListener getListener() {
	   return listener;
	}

}
