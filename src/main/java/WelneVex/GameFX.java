/*
 * Plays short Nokia sound clips and starts vibration, each gated by the WelneVex_2 sound and
 * vibration settings. The constructor loads every clip from resources into the shared soundBytes
 * and builds one Sound that is re-initialised for each clip. The listener callback and playSound
 * share the player state (0 playing, 1 idle) and the priority of the clip in progress.
 */
package WelneVex;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DeviceControl;

import java.io.InputStream;

public class GameFX implements SoundListener {
    private volatile int state;
    private Sound sound;
    private volatile int currentSoundPriority;
    static int numOfSnd;
    static byte[][] soundBytes;
    int[] sizes;
    byte[] prior;
    int[] formats;

    public void cleanUp() {
        this.sound.stop();
        this.sound.release();
    }

    public void soundStateChanged(Sound s, int event) {
        // Event 1 is taken as the clip having ended, so the priority resets and any clip may play
        // next.
        if (s == this.sound && event == 1) {
            this.setState(1);
            this.currentSoundPriority = 0;
        }

    }

    private synchronized void setState(int state) {
        this.state = state;
    }

    public void stopSound() {
        this.sound.stop();
        this.currentSoundPriority = 0;
    }

    public void playSound(int SoundId) {
        // A clip starts only if its priority is strictly higher than the current one. Both clips
        // have priority 1, so neither can cut off the other while it is playing.
        if (this.prior[SoundId] > this.currentSoundPriority) {
            if (WelneVex_2.sound == 1) {
                try {
                    if (this.state == 0) {
                        this.sound.stop();
                    }

                    this.sound.init(soundBytes[SoundId], this.formats[SoundId]);
                    this.sound.play(1);
                    this.setState(0);
                    this.currentSoundPriority = this.prior[SoundId];
                } catch (Exception e) {
                    this.setState(1);
                    this.currentSoundPriority = 0;
                }
            }

        }
    }

    void vibrate(int intensity, long duration) {
        if (WelneVex_2.vibration == 1) {
            try {
                DeviceControl.startVibra(intensity, duration);
            } catch (Exception e) {
            }

        }
    }

    public void loadSound() {
        try {
            for(int i = 0; i < numOfSnd; ++i) {
                System.gc();
                // Clips are the resources /WelneVex/1, /WelneVex/2 and so on. Any exception ends
                // the loop quietly, and the later entries stay null.
                InputStream fin = this.getClass().getResourceAsStream("/WelneVex/" + (i + 1));
                soundBytes[i] = new byte[this.sizes[i]];
                fin.read(soundBytes[i]);
                fin.close();
            }
        } catch (Exception e) {
        }

        System.gc();
    }

    public GameFX() {
        this.state = 1;
        this.sound = null;
        this.currentSoundPriority = 0;
        // These tables must be filled before loadSound runs, because it sizes each buffer from
        // sizes.
        this.sizes = new int[]{68, 65};
        this.prior = new byte[]{1, 1};
        this.formats = new int[]{1, 1};
        this.loadSound();
        this.sound = new Sound(soundBytes[0], 1);
        this.sound.setSoundListener(this);
        this.currentSoundPriority = 0;
    }

    static {
        numOfSnd = 2;
        soundBytes = new byte[numOfSnd][];
    }
}
