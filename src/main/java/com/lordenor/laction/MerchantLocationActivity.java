package com.lordenor.laction;

/**
 * Shops or stylists on the map. The lists open it with the same Parcelable ArrayList<MapInfo>
 * "data" extra that PoiMapActivity reads, so it is PoiMapActivity under this name.
 */
public class MerchantLocationActivity extends PoiMapActivity {
}
