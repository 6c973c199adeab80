/*
 * Stand-in for the phoenix video compressor (video transcoding, not rebuilt here): an output format.
 * The stand-in copies videos unchanged, so a strategy carries no settings.
 */
package com.guoxiaoxing.phoenix.compress.video.format;

/**
 * The library's interface declares methods that build the video and audio output formats; this one
 * declares none.
 */
public interface MediaFormatStrategy {
}
