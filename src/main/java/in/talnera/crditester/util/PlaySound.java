/*
 * Gives audible feedback through the system audio service's standard effect.
 */
package in.talnera.crditester.util;

import android.content.Context;
import android.media.AudioManager;

public class PlaySound {

    /**
     * Plays the platform's key click.
     */
    public static void playSound(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // It plays only if the user has touch sounds on.
        audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
    }
}
