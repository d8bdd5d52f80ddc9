// Stand-in for the Batch push SDK, which no public registry serves: it keeps the configuration
// and sends nothing.
package com.batch.android;

public class Batch {

    private static Config config;

    public static void setConfig(Config config) {
        Batch.config = config;
    }
}
