// Stand-in for the Nokia UI API's Sound, which no registry serves: the phone's tone player is a
// device, so this keeps the clip and its playing or stopped state and plays nothing.
package com.nokia.mid.sound;

public class Sound {
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private int state = SOUND_STOPPED;
    private SoundListener listener;

    public Sound(byte[] data, int type) {
    }

    public int getState() {
        return state;
    }

    public void setSoundListener(SoundListener listener) {
        this.listener = listener;
    }

    /**
     * Loop ignored; never stops by itself, unlike Nokia's.
     */
    public void play(int loop) {
        setState(SOUND_PLAYING);
    }

    public void stop() {
        setState(SOUND_STOPPED);
    }

    private void setState(int state) {
        this.state = state;
        if (listener != null) {
            listener.soundStateChanged(this, state);
        }
    }
}
