// Stand-in for the Nokia UI API's SoundListener: told when a Sound changes state.
package com.nokia.mid.sound;

public interface SoundListener {
    void soundStateChanged(Sound sound, int event);
}
