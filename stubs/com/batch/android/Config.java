// Stand-in for the Batch push SDK's configuration, which no public registry serves.
package com.batch.android;

public class Config {

    private final String apiKey;

    public Config(String apiKey) {
        this.apiKey = apiKey;
    }
}
