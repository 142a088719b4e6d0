// Stand-in for the Nokia UI API's Sound, the phone's tone player: a device, so play only prints
// the clip's length and, a short while later on its own thread, tells the listener it stopped.
package com.nokia.mid.sound;

public class Sound {
    private byte[] data;
    private SoundListener listener;
    private Thread player;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
    }

    public void setSoundListener(SoundListener listener) {
        this.listener = listener;
    }

    public synchronized void play(int loop) {
        System.out.println("Sound.play: clip of " + data.length + " bytes");
        player = new Thread() {
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    return;
                }
                stopped(this);
            }
        };
        player.start();
    }

    public void stop() {
        Thread t;
        synchronized (this) {
            t = player;
        }
        if (t != null) {
            t.interrupt();
            stopped(t);
        }
    }

    public void release() {
        stop();
    }

    private void stopped(Thread t) {
        synchronized (this) {
            if (player != t) {
                return;
            }
            player = null;
        }
        if (listener != null) {
            listener.soundStateChanged(this, 1);    // 1: stopped
        }
    }
}
