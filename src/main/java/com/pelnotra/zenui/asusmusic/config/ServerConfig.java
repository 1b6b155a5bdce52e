package com.pelnotra.zenui.asusmusic.config;

/**
 * Server endpoints. Both default to the stand-in server on this machine and may be set before
 * ServiceFactory is first used.
 */
public class ServerConfig {
    /**
     * Base URL of the remote API (RemoteServices).
     */
    public static String apiEndpoint = "http://127.0.0.1:8088/";

    /**
     * Base URL of the feedback service (CommentRemoteServices).
     */
    public static String commentEndpoint = "http://127.0.0.1:8088/";
}
