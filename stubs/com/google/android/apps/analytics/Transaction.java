/* Stand-in for the old Google Analytics SDK's e-commerce transaction (see GoogleAnalyticsTracker). */
package com.google.android.apps.analytics;

public class Transaction {
}
