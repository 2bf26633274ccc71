package com.dorbevex.android.internal.location;

/**
 * Where location campaigns register; Hub creates it at init. This app has no location campaign.
 */
public class GeofencingLocationRegister {
}
