package com.torrotra.utils;

/**
 * The rotation of the video controller FileView last showed (FileView sets it).
 */
public class MediaController {
    /**
     * This is static and shared across the process. It is null until FileView first sets it.
     */
    public static String rotationVideo;
}
