/*
 * Stand-in for the ad SDK's loader (mansuite.ads.ad.AdLoader). Ads are off in this build: the app
 * only declares a field of this type and never loads an ad through it.
 */
package mansuite.ads.ad;

public class AdLoader {
}
