package com.calteren.talkingsantaclaus.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Plays a sequence of drawable frames in an ImageView, one every interval, on the main thread.
 * Several containers may share one ImageView: only a running one changes it.
 */
public class AnimationsContainer {

    private final ImageView imageView;
    private final boolean loop;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Frames and the time in ms each one stays */
    private int[] frames;
    private int interval;

    /** Index of the next frame to show */
    private int index;
    private boolean running;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            // Needs addAllFrames with at least one frame before start; an empty or unset array
            // throws here.
            imageView.setImageResource(frames[index++]);
            // Wrapping right after the last frame is shown keeps a looping animation posting until
            // stop().
            if (loop && index == frames.length) {
                index = 0;
            }
            if (index < frames.length) {
                handler.postDelayed(this, interval);
            } else {
                // Played once: it stays on the last frame.
                running = false;
            }
        }
    };

    public AnimationsContainer(ImageView imageView, boolean loop) {
        this.imageView = imageView;
        this.loop = loop;
    }

    public void addAllFrames(int[] frames, int interval) {
        this.frames = frames;
        this.interval = interval;
    }

    /** Starts from the first frame, unless it is already running. */
    public void start() {
        if (!running) {
            running = true;
            index = 0;
            // The first frame is set at once; later ones come every interval ms on the main
            // looper.
            nextFrame.run();
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(nextFrame);
    }
}
