// Stand-in for the RevMob SDK's com.revmob.RevMobAdsListener: the listener of a RevMob session.
// The calling code overrides none of its callbacks.
package com.revmob;

public class RevMobAdsListener {
}
