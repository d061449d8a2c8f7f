// Stand-in for the Google Mobile Ads SDK's initialization status: it reports nothing.
package com.google.android.gms.ads.initialization;

/**
 * Empty here; the SDK's interface offers getAdapterStatusMap.
 */
public interface InitializationStatus {
}
