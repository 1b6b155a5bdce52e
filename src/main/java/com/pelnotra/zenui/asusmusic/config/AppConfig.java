package com.pelnotra.zenui.asusmusic.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Application wide settings.
 */
public class AppConfig {
    /**
     * Request headers handed to MediaPlayer.setDataSource for every song it opens.
     */
    public static final Map<String, String> headers = new HashMap<String, String>();

    static {
        headers.put("User-Agent", System.getProperty("http.agent", "Android"));
    }
}
