/*
 * Holds one handle per ad slot and passes lifecycle calls on to every slot that is set. The
 * setters fill the slots. Pause, resume and destroy walk fixed arrays of the three banner slots
 * and then the five fullscreen slots, skipping any slot left null. Destroy also reaches the medium
 * rectangle. Each handle forwards to the SmartAdsManager singleton by its id, so the inventory
 * keeps only the handles and no ad state of its own.
 */
package com.lormeren.smartads.ads;

/**
 * The ads AdManager set up, one per slot; a slot the configuration left inactive stays null.
 */
public class AdInventory {

	private BannerAd bannerInGameSinglePlayer;
	private BannerAd bannerInGameMultiplayer;
	private BannerAd bannerMenu;
	private FullscreenAd interstitialInGame;
	private FullscreenAd matchStartSinglePlayer;
	private FullscreenAd matchEndSinglePlayer;
	private FullscreenAd matchStartMultiplayer;
	private FullscreenAd matchEndMultiplayer;
	/**
	 * Left out of pause and resume, since MediumRect has no such calls; only destroy reaches it.
	 */
	private MediumRect mediumRectangle;

	public BannerAd getBannerInGameSinglePlayer() {
		return bannerInGameSinglePlayer;
	}

	public void setBannerInGameSinglePlayer(BannerAd bannerInGameSinglePlayer) {
		this.bannerInGameSinglePlayer = bannerInGameSinglePlayer;
	}

	public BannerAd getBannerInGameMultiplayer() {
		return bannerInGameMultiplayer;
	}

	public void setBannerInGameMultiplayer(BannerAd bannerInGameMultiplayer) {
		this.bannerInGameMultiplayer = bannerInGameMultiplayer;
	}

	public BannerAd getBannerMenu() {
		return bannerMenu;
	}

	public void setBannerMenu(BannerAd bannerMenu) {
		this.bannerMenu = bannerMenu;
	}

	public FullscreenAd getInterstitialInGame() {
		return interstitialInGame;
	}

	public void setInterstitialInGame(FullscreenAd interstitialInGame) {
		this.interstitialInGame = interstitialInGame;
	}

	public FullscreenAd getMatchStartSinglePlayer() {
		return matchStartSinglePlayer;
	}

	public void setMatchStartSinglePlayer(FullscreenAd matchStartSinglePlayer) {
		this.matchStartSinglePlayer = matchStartSinglePlayer;
	}

	public FullscreenAd getMatchEndSinglePlayer() {
		return matchEndSinglePlayer;
	}

	public void setMatchEndSinglePlayer(FullscreenAd matchEndSinglePlayer) {
		this.matchEndSinglePlayer = matchEndSinglePlayer;
	}

	public FullscreenAd getMatchStartMultiplayer() {
		return matchStartMultiplayer;
	}

	public void setMatchStartMultiplayer(FullscreenAd matchStartMultiplayer) {
		this.matchStartMultiplayer = matchStartMultiplayer;
	}

	public FullscreenAd getMatchEndMultiplayer() {
		return matchEndMultiplayer;
	}

	public void setMatchEndMultiplayer(FullscreenAd matchEndMultiplayer) {
		this.matchEndMultiplayer = matchEndMultiplayer;
	}

	public MediumRect getMediumRectangle() {
		return mediumRectangle;
	}

	public void setMediumRectangle(MediumRect mediumRectangle) {
		this.mediumRectangle = mediumRectangle;
	}

	public void pause() {
		// The array is rebuilt from the current fields on each call, so a slot set or cleared
		// through a setter after startup is handled. The null check keeps slots that were never
		// filled from causing an error. The order is banners first, then fullscreen slots, and
		// resume and destroy use the same order.
		for (BannerAd banner : new BannerAd[]{bannerInGameSinglePlayer, bannerInGameMultiplayer, bannerMenu}) {
			if (banner != null) {
				banner.pause();
			}
		}
		// All five fullscreen slots are handled alike here; each FullscreenAd chooses for itself
		// between the manager's interstitial calls and its fullscreen-ad calls.
		for (FullscreenAd ad : new FullscreenAd[]{interstitialInGame, matchStartSinglePlayer, matchEndSinglePlayer, matchStartMultiplayer, matchEndMultiplayer}) {
			if (ad != null) {
				ad.pause();
			}
		}
	}

	public void resume() {
		for (BannerAd banner : new BannerAd[]{bannerInGameSinglePlayer, bannerInGameMultiplayer, bannerMenu}) {
			if (banner != null) {
				banner.resume();
			}
		}
		for (FullscreenAd ad : new FullscreenAd[]{interstitialInGame, matchStartSinglePlayer, matchEndSinglePlayer, matchStartMultiplayer, matchEndMultiplayer}) {
			if (ad != null) {
				ad.resume();
			}
		}
	}

	public void destroy() {
		for (BannerAd banner : new BannerAd[]{bannerInGameSinglePlayer, bannerInGameMultiplayer, bannerMenu}) {
			if (banner != null) {
				banner.destroy();
			}
		}
		for (FullscreenAd ad : new FullscreenAd[]{interstitialInGame, matchStartSinglePlayer, matchEndSinglePlayer, matchStartMultiplayer, matchEndMultiplayer}) {
			if (ad != null) {
				ad.destroy();
			}
		}
		// Destroyed last, after every banner and fullscreen slot; a null rectangle is skipped just
		// as the other slots are.
		if (mediumRectangle != null) {
			mediumRectangle.destroy();
		}
	}
}
