/*
 * Stand-in for the phoenix video compressor (video transcoding, not rebuilt here): the preset
 * output formats the app asks for.
 */
package com.guoxiaoxing.phoenix.compress.video.format;

public class MediaFormatStrategyPresets {
    public static MediaFormatStrategy createAndroid720pStrategy() {
        // An empty strategy, where the library's preset describes a 720p video output.
        return new MediaFormatStrategy() {
        };
    }
}
