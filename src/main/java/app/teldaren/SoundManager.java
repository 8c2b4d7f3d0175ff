/*
 * Plays game sound effects through a SoundPool assigned to soundPool by the caller, or through a
 * ToneGenerator when no custom sound loads. loadSoundEffects tries one raw resource per SoundEvent
 * and switches to tones only if every one fails. If soundPool was never set, each load throws
 * inside loadSound and returns 0, so tones are used. play checks enabled and loaded, then picks
 * the tone or pool path from usingTone. Failures are logged and swallowed, so a missing sound does
 * not stop the game.
 */
package app.teldaren;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.util.Log;

import java.util.HashMap;

public final class SoundManager {
    public SoundPool soundPool;
    public HashMap<SoundEvent, Integer> soundIds = new HashMap<>();
    public boolean enabled = true;
    public float volume = 0.8f;
    public boolean loaded = false;
    public ToneGenerator toneGenerator;
    public boolean usingTone = false;

    public final void initToneGenerator() {
        try {
            // The stream is music at volume 80 on ToneGenerator's 0 to 100 scale. If construction
            // throws, loaded stays false and play does nothing.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
            usingTone = true;
            loaded = true;
            Log.i("SoundManager", "Using ToneGenerator as fallback");
        } catch (Exception e) {
            Log.e("SoundManager", "Failed to initialize ToneGenerator", e);
            loaded = false;
        }
    }

    public final int loadSound(Context context, String fileName, SoundEvent type) {
        try {
            // getIdentifier returns 0 when no raw resource has that name. This method reports that
            // case with the same 0 it returns for exceptions.
            int resId = context.getResources().getIdentifier(fileName, "raw", context.getPackageName());
            if (resId == 0) {
                Log.w("SoundManager", "Sound resource not found: " + fileName);
                return 0;
            }
            // A successful SoundPool load yields a non-zero id, which the caller counts. The id is
            // stored per event, so loading the same event again replaces it.
            int soundId = soundPool.load(context, resId, 1);
            soundIds.put(type, soundId);
            Log.i("SoundManager", "Loaded custom sound: " + fileName);
            return soundId;
        } catch (Exception e) {
            Log.e("SoundManager", "Failed to load sound: " + fileName, e);
            return 0;
        }
    }

    public final void loadSoundEffects(Context context) {
        try {
            int loadCount = 0;
            if (loadSound(context, "click", SoundEvent.CLICK) > 0) loadCount++;
            if (loadSound(context, "reveal", SoundEvent.REVEAL) > 0) loadCount++;
            if (loadSound(context, "flag", SoundEvent.FLAG) > 0) loadCount++;
            if (loadSound(context, "explosion", SoundEvent.EXPLOSION) > 0) loadCount++;
            if (loadSound(context, "win", SoundEvent.WIN) > 0) loadCount++;
            if (loadSound(context, "lose", SoundEvent.LOSE) > 0) loadCount++;

            // Even one loaded file keeps the pool path. Events whose file failed then have no id,
            // and play only logs a warning for them, with no tone in their place.
            if (loadCount == 0) {
                initToneGenerator();
            } else {
                loaded = true;
                Log.i("SoundManager", "Sound effects loaded successfully");
            }
        } catch (Exception e) {
            Log.e("SoundManager", "Failed to load sound effects", e);
            loaded = false;
            initToneGenerator();
        }
    }

    public final void play(SoundEvent type) {
        if (!enabled) return;
        if (!loaded) {
            Log.d("SoundManager", "Sounds not loaded, skipping playback");
            return;
        }
        try {
            if (usingTone && toneGenerator != null) {
                playTone(type);
            } else {
                Integer id = soundIds.get(type);
                // Arguments: the same volume for left and right, priority 1, loop 0 so the sound
                // plays once, and normal rate 1.0.
                if (id != null && id > 0) {
                    soundPool.play(id, volume, volume, 1, 0, 1.0f);
                } else {
                    Log.w("SoundManager", "Invalid sound ID for type: " + type);
                }
            }
        } catch (Exception e) {
            Log.e("SoundManager", "Failed to play sound: " + type, e);
        }
    }

    public final void playTone(SoundEvent type) {
        if (toneGenerator == null) return;
        try {
            switch (type) {
                case CLICK:
                    // The second argument is the tone length in milliseconds, from 50 for a click
                    // up to 200 for win and lose.
                    toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 50);
                    break;
                case REVEAL:
                    toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2, 80);
                    break;
                case FLAG:
                    toneGenerator.startTone(ToneGenerator.TONE_PROP_ACK, 60);
                    break;
                case EXPLOSION:
                    toneGenerator.startTone(ToneGenerator.TONE_PROP_NACK, 150);
                    break;
                case WIN:
                    toneGenerator.startTone(ToneGenerator.TONE_SUP_RADIO_ACK, 200);
                    break;
                case LOSE:
                    toneGenerator.startTone(ToneGenerator.TONE_SUP_BUSY, 200);
                    break;
            }
        } catch (Exception e) {
            Log.e("SoundManager", "Failed to play tone: " + type, e);
        }
    }
}
