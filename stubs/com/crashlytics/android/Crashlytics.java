// Stand-in for the Crashlytics kit, which no public registry serves.
package com.crashlytics.android;

public class Crashlytics {
}
