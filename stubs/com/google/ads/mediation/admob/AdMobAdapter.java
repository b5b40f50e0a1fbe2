// Stand-in for the ads SDK's AdMob mediation adapter (not served): only its class is used, as the
// key of the network extras in an AdRequest.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
