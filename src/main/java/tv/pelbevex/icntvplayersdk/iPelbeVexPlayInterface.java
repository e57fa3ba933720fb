/*
 * Callbacks that a playback screen implements; the screen tests below call these methods on the
 * screen directly to drive it without real playback.
 */
package tv.pelbevex.icntvplayersdk;

import java.util.LinkedHashMap;

/**
 * Playback callbacks of the player SDK.
 */
public interface iPelbeVexPlayInterface {
    void onPrepared(LinkedHashMap<String, String> definitions);

    void onCompletion();

    void onTimeout();

    void onError(int what, int extra, String message);

    void onBufferStart(String message);

    void onBufferEnd(String message);
}
