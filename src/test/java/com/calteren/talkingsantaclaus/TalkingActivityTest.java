/*
 * Robolectric tests for TalkingActivity. The activity is driven through an ActivityController, and
 * timed animations and sounds are advanced by idling the main looper's clock. Shadows stand in for
 * the media player, microphone, audio track, network state, logs and toasts. setUp clears the
 * VoiceManager singleton and makes oh_1 report a 1000 ms length, so the timing checks have fixed
 * numbers. Images are compared by the drawable resource each view was last given. The recording
 * test uses real threads, so it waits in sleep loops rather than by idling the looper.
 */
package com.calteren.talkingsantaclaus;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calteren.talkingsantaclaus.utils.AnimationsContainer;
import com.calteren.talkingsantaclaus.utils.VoiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TalkingActivityTest {

    /** Length of oh_1 as the test's media player reports it */
    private static final int OH_MS = 1000;

    private ConnectivityManager connectivity;
    /** The host's network, connected */
    private NetworkInfo network;
    private ActivityController<TalkingActivity> controller;
    private TalkingActivity activity;
    /** Every media player the app creates, in order */
    private final List<MediaPlayer> players = new ArrayList<>();

    /**
     * A fresh VoiceManager for each test, the host online, and oh_1 known to the media player,
     * which hands each new player to the test.
     */
    @Before
    public void setUp() throws Exception {
        // Clears the static singleton by reflection so each test builds its own VoiceManager,
        // instead of reusing one left by an earlier test.
        Field instance = VoiceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so setOnline(true) can restore the same connected network after going offline.
        network = connectivity.getActiveNetworkInfo();
        // Gives the oh_1 resource a 1000 ms duration and no preparation delay, so its player is
        // ready at once and completes after OH_MS of looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                "android.resource://com.calteren.talkingsantaclaus/" + R.raw.oh_1),
                new ShadowMediaPlayer.MediaInfo(OH_MS, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private void start() {
        // setup() runs create, start, postCreate, resume and visible in one call.
        controller = Robolectric.buildActivity(TalkingActivity.class).setup();
        activity = controller.get();
    }

    private void setOnline(boolean online) {
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
    }

    /**
     * Advances the main looper's clock, running every delayed task that falls due within that
     * time.
     */
    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ImageView view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Returns the resource id the view's current drawable was created from, so frames are compared
     * by id.
     */
    private static int shown(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads the anchor view id for a RelativeLayout rule; it is 0 when the rule is not set.
     */
    private static int rule(View view, int verb) {
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules()[verb];
    }

    /**
     * Needs an exact match of the whole message under that tag.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startShowsSantaIdleTheButtonTheTextAndBothBanners() {
        start();
        RelativeLayout layout = activity.findViewById(R.id.talking_layout);
        ImageView santa = view(R.id.santa_image_view);
        assertEquals(R.drawable.default00000, shown(santa));
        assertEquals(R.drawable.microplay, shown(view(R.id.record_button)));
        // 665 ms is 19 steps of 35 ms, after which the idle loop shows its second image.
        idle(19 * 35);
        assertEquals(R.drawable.default00001, shown(santa));
        assertSame(layout, activity.findViewById(R.id.admob_banner).getParent());
        assertSame(layout, activity.findViewById(R.id.amazon_banner).getParent());
    }

    @Test
    public void otherAppsOpensTheMarket() {
        start();
        activity.findViewById(R.id.other_apps_text_view).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.market_uri)), intent.getData());
    }

    @Test
    public void tapSantaPlaysOhOnceIgnoresTapsThenIdlesAgain() {
        start();
        ImageView santa = view(R.id.santa_image_view);
        santa.performClick();
        assertEquals(R.drawable.oh00000, shown(santa));
        idle(OH_MS / 2);
        santa.performClick();
        assertNotEquals(R.drawable.oh00000, shown(santa));
        idle(OH_MS / 2);
        // The ignored tap made no timer of its own: the idle loop is back when the sound is over.
        assertEquals(R.drawable.default00000, shown(santa));
        santa.performClick();
        assertEquals(R.drawable.oh00000, shown(santa));
        // The next tap's player takes the place of the last one, which is released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void loopingStartsOverAndPlayOnceStaysOnTheLastFrame() {
        start();
        ImageView image = new ImageView(activity);
        int[] frames = {R.drawable.oh00000, R.drawable.oh00001};
        // The second argument sets looping; the same two frames are then run once with looping
        // off.
        AnimationsContainer looping = new AnimationsContainer(image, true);
        looping.addAllFrames(frames, 35);
        looping.start();
        idle(35);
        // A start while already running does not restart: the second frame stays, and 35 ms later
        // the loop wraps to the first.
        looping.start();
        assertEquals(R.drawable.oh00001, shown(image));
        idle(35);
        assertEquals(R.drawable.oh00000, shown(image));
        looping.stop();
        AnimationsContainer once = new AnimationsContainer(image, false);
        once.addAllFrames(frames, 35);
        once.start();
        // 700 ms is far past two frames, so a non-looping run has stopped and holds its last
        // frame.
        idle(700);
        assertEquals(R.drawable.oh00001, shown(image));
    }

    @Test
    public void pauseStopsEveryAnimationAndResumeStartsTheIdleOne() {
        start();
        ImageView santa = view(R.id.santa_image_view);
        santa.performClick();
        idle(35);
        controller.pause();
        // The frame shown at pause must not change while time passes, which proves the oh
        // animation was stopped.
        int frame = shown(santa);
        idle(OH_MS / 2);
        assertEquals(frame, shown(santa));
        controller.resume();
        assertEquals(R.drawable.default00000, shown(santa));
    }

    @Test
    public void recordingIsPlayedBackSlowerWithTheTalkingAnimationThenDeleted() throws Exception {
        // One second of sound from the microphone, then silence.
        final byte[] voice = new byte[88200];
        for (int i = 0; i < voice.length; i++) {
            voice[i] = (byte) i;
        }
        final AtomicInteger given = new AtomicInteger();
        // Each read copies the next part of the voice bytes; once all are given, reads return 0,
        // so nothing more is written.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int n = Math.min(size, voice.length - given.get());
                System.arraycopy(voice, given.get(), data, offset, n);
                given.addAndGet(n);
                return n;
            }
        });
        final ByteArrayOutputStream played = new ByteArrayOutputStream();
        final AtomicInteger rate = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> {
            // Locked because the listener runs on the playback thread while the test thread reads
            // the same buffer.
            synchronized (played) {
                played.write(bytes, 0, bytes.length);
                rate.set(format.getSampleRate());
            }
        });
        start();
        ImageView santa = view(R.id.santa_image_view);
        ImageView button = view(R.id.record_button);

        button.performClick();
        assertEquals(activity.getText(R.string.recording_starts), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.micro, shown(button));
        // The microphone thread is real, so the test sleeps up to 5 s in 10 ms steps until every
        // voice byte has been read.
        for (int i = 0; i < 500 && given.get() < voice.length; i++) {
            Thread.sleep(10);
        }
        button.performClick();
        assertEquals(R.drawable.microplay, shown(button));
        assertEquals(R.drawable.talking00000, shown(santa));
        for (int i = 0; i < 500 && played.size() < voice.length; i++) {
            Thread.sleep(10);
        }
        synchronized (played) {
            assertArrayEquals(voice, played.toByteArray());
            // 35280 is 44100 * 0.8, so the activity plays recordings back at speed 0.8, and the
            // bytes come out unchanged and in order.
            assertEquals(35280, rate.get());
        }
        // Still talking 1.7 s after playback starts, and back to the idle loop 100 ms later.
        idle(1000 + 700);
        assertNotEquals(R.drawable.default00000, shown(santa));
        idle(100);
        assertEquals(R.drawable.default00000, shown(santa));

        File recording = VoiceManager.getInstance(activity).getArchivo();
        assertTrue(recording.exists());
        controller.pause().stop().destroy();
        // Destroying the activity deletes the recording from the cache directory.
        assertFalse(recording.exists());
    }

    @Test
    public void destroyReleasesTheSoundCancelsTheTimerAndStopsTheRecording() throws Exception {
        start();
        view(R.id.santa_image_view).performClick();
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        // No interstitial log once the sound's length has passed, so destroy also cancelled the
        // timer tied to the tap.
        idle(OH_MS);
        assertFalse(logged("AmazonInterstitial", "Amazon interstitial shown"));

        final AtomicInteger reads = new AtomicInteger();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Each read returns 0 bytes, so the recording loop keeps polling and the count
                // shows whether it is still running.
                reads.incrementAndGet();
                return 0;
            }
        });
        start();
        view(R.id.record_button).performClick();
        controller.pause().stop().destroy();
        int readsAtDestroy = reads.get();
        Thread.sleep(50);
        // The count stays the same 50 ms after destroy, so the recording thread has stopped.
        assertEquals(readsAtDestroy, reads.get());
    }

    @Test
    public void recordWhileSantaTalksIsImpatient() {
        start();
        view(R.id.santa_image_view).performClick();
        // A record tap during the oh sound is refused with a toast, and the button keeps its idle
        // image.
        view(R.id.record_button).performClick();
        assertEquals(activity.getText(R.string.impatient), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.microplay, shown(view(R.id.record_button)));
    }

    @Test
    public void onlineBannersMoveTheTextBelowAdMobAndTheButtonAboveAmazon() {
        start();
        assertEquals(R.id.admob_banner, rule(activity.findViewById(R.id.other_apps_text_view), RelativeLayout.BELOW));
        assertEquals(R.id.amazon_banner, rule(view(R.id.record_button), RelativeLayout.ABOVE));
    }

    @Test
    public void offlineAdMobLogsWhyAndAmazonFallsBackToStartAppOnceBackOnline() {
        // Offline when the banners load in onCreate, online when the StartApp banner loads.
        setOnline(false);
        // create() alone runs onCreate, where the banners load, while the network is still off.
        controller = Robolectric.buildActivity(TalkingActivity.class).create();
        activity = controller.get();
        setOnline(true);
        controller.start().postCreate(null).resume().visible();
        // The AdMob failure is logged under a tag taken from a string resource, with the message
        // "network Error".
        assertTrue(logged(activity.getString(R.string.admob_error), "network Error"));
        assertEquals(R.id.startapp_banner, rule(view(R.id.record_button), RelativeLayout.ABOVE));
    }

    @Test
    public void interstitialShowsAfterTheFirstTapAndFallsBackToStartApp() {
        start();
        view(R.id.santa_image_view).performClick();
        // One sound length after the first tap, the Amazon interstitial has been shown.
        idle(OH_MS);
        assertTrue(logged("AmazonInterstitial", "Amazon interstitial shown"));

        // Offline, Amazon's fails: StartApp's has not loaded yet, so it shows nothing and loads.
        setOnline(false);
        view(R.id.santa_image_view).performClick();
        // Runs the tap's due tasks at once, while the host is still offline.
        idle(0);
        // The network comes back only after OH_MS, so the StartApp load that follows the failure
        // can succeed but shows nothing yet.
        new Handler(getMainLooper()).postDelayed(() -> setOnline(true), OH_MS);
        idle(OH_MS);
        assertFalse(logged("StartAppAd", "StartApp interstitial shown"));

        // The next failure shows the StartApp interstitial that has loaded.
        setOnline(false);
        view(R.id.santa_image_view).performClick();
        idle(OH_MS);
        assertTrue(logged("StartAppAd", "StartApp interstitial shown"));
    }
}
