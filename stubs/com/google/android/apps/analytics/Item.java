/* Stand-in for the old Google Analytics SDK's e-commerce item (see GoogleAnalyticsTracker). */
package com.google.android.apps.analytics;

public class Item {
}
