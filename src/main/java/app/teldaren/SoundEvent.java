/*
 * The six sound cues that SoundManager maps to raw resources or to fallback tones.
 */
package app.teldaren;

public enum SoundEvent {
    CLICK,
    REVEAL,
    FLAG,
    EXPLOSION,
    WIN,
    LOSE
}
