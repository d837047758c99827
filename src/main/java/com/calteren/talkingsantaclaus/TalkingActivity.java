/*
 * Runs a screen where a figure drawn in santaImageView plays frame animations with sound: a tap on
 * it plays a short sound with the "oh" frames, and the record button records the user's voice and
 * then plays it back with the talking frames. One flag, animationEnabled, and one MyCountDownTimer
 * sized to each sound lock out new actions until onFinish brings back the idle loop. Every timer
 * end also checks a count of started recordings and, when it is a multiple of three, loads and
 * shows an interstitial ad. Banners load at start: AdMob at the top, and Amazon at the bottom with
 * a StartApp banner as fallback. Each loaded banner moves the other-apps text or the record button
 * next to it.
 */
package com.calteren.talkingsantaclaus;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.calteren.talkingsantaclaus.utils.AnimationsContainer;
import com.calteren.talkingsantaclaus.utils.VoiceManager;
import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.banner.BannerListener;
import com.startapp.android.publish.banner.banner3d.Banner3D;

import java.io.IOException;

/**
 * All state is kept in fields and changed only from lifecycle methods, view listeners, ad
 * listeners and the timer's onFinish. The timer is built inside click handlers, so its callbacks
 * come back on the main thread.
 */
public class TalkingActivity extends Activity {
    
    /** Voice speed */
    public static final float VOICESPEED =0.8f;
    public static final int OHOHOHSOUNDS = 3;
    
    /** Raw Constants */
    private static final int ANIMATION_INTERVAL = 35;
    private static final int ANIMATION_TIME_CHECK = 1;
    
    /** Default Resources */
    public static final int[] DEFAULT_IMAGE_RESOURCES = new int[]{
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00001,
        R.drawable.default00002, R.drawable.default00003, R.drawable.default00004, R.drawable.default00005,
        R.drawable.default00006, R.drawable.default00007, R.drawable.default00008, R.drawable.default00009,
        R.drawable.default00010, R.drawable.default00011, R.drawable.default00012, R.drawable.default00013,
        R.drawable.default00014, R.drawable.default00015, R.drawable.default00016, R.drawable.default00017,
        R.drawable.default00018, R.drawable.default00019, R.drawable.default00020, R.drawable.default00021,
        R.drawable.default00022, R.drawable.default00023, R.drawable.default00024, R.drawable.default00025,
        R.drawable.default00026, R.drawable.default00027, R.drawable.default00028, R.drawable.default00029,
        R.drawable.default00030, R.drawable.default00031, R.drawable.default00032, R.drawable.default00033,
        R.drawable.default00034, R.drawable.default00035, R.drawable.default00036, R.drawable.default00037,
        R.drawable.default00038, R.drawable.default00039, R.drawable.default00040, R.drawable.default00041,
        R.drawable.default00042, R.drawable.default00043, R.drawable.default00044, R.drawable.default00045,
        R.drawable.default00046, R.drawable.default00047, R.drawable.default00048, R.drawable.default00048,
        R.drawable.default00048, R.drawable.default00048, R.drawable.default00047, R.drawable.default00046,
        R.drawable.default00045, R.drawable.default00044, R.drawable.default00043, R.drawable.default00042,
        R.drawable.default00041, R.drawable.default00040, R.drawable.default00039, R.drawable.default00038,
        R.drawable.default00037, R.drawable.default00036, R.drawable.default00035, R.drawable.default00034,
        R.drawable.default00033, R.drawable.default00032, R.drawable.default00031, R.drawable.default00030,
        R.drawable.default00029, R.drawable.default00028, R.drawable.default00027, R.drawable.default00026,
        R.drawable.default00025, R.drawable.default00024, R.drawable.default00023, R.drawable.default00022,
        R.drawable.default00021, R.drawable.default00020, R.drawable.default00019, R.drawable.default00018,
        R.drawable.default00017, R.drawable.default00016, R.drawable.default00015, R.drawable.default00014,
        R.drawable.default00013, R.drawable.default00012, R.drawable.default00011, R.drawable.default00010,
        R.drawable.default00009, R.drawable.default00008, R.drawable.default00007, R.drawable.default00006,
        R.drawable.default00005, R.drawable.default00004, R.drawable.default00003, R.drawable.default00002,
        R.drawable.default00001, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000, R.drawable.default00000, R.drawable.default00000, R.drawable.default00000,
        R.drawable.default00000
        }; 
	
	
	
	/** OH animation frames  
     * */
    public static final int[] OH_IMAGE_RESOURCES =new int[] {
        R.drawable.oh00000, R.drawable.oh00001, R.drawable.oh00002, R.drawable.oh00003,
        R.drawable.oh00004, R.drawable.oh00005, R.drawable.oh00006, R.drawable.oh00007,
        R.drawable.oh00008, R.drawable.oh00009, R.drawable.oh00010, R.drawable.oh00011,
        R.drawable.oh00012, R.drawable.oh00013, R.drawable.oh00014, R.drawable.oh00015,
        R.drawable.oh00014, R.drawable.oh00013, R.drawable.oh00012, R.drawable.oh00011,
        R.drawable.oh00010, R.drawable.oh00009, R.drawable.oh00008, R.drawable.oh00007,
        R.drawable.oh00006, R.drawable.oh00005, R.drawable.oh00004, R.drawable.oh00003,
        R.drawable.oh00002, R.drawable.oh00001, R.drawable.oh00000, R.drawable.oh00001,
        R.drawable.oh00002, R.drawable.oh00003, R.drawable.oh00004, R.drawable.oh00005,
        R.drawable.oh00006, R.drawable.oh00007, R.drawable.oh00008, R.drawable.oh00009,
        R.drawable.oh00010, R.drawable.oh00011, R.drawable.oh00012, R.drawable.oh00013,
        R.drawable.oh00014, R.drawable.oh00015, R.drawable.oh00014, R.drawable.oh00013,
        R.drawable.oh00012, R.drawable.oh00011, R.drawable.oh00010, R.drawable.oh00009,
        R.drawable.oh00008, R.drawable.oh00007, R.drawable.oh00006, R.drawable.oh00005,
        R.drawable.oh00004, R.drawable.oh00003, R.drawable.oh00002, R.drawable.oh00001,
        R.drawable.oh00000, R.drawable.oh00001, R.drawable.oh00002, R.drawable.oh00003,
        R.drawable.oh00004, R.drawable.oh00005, R.drawable.oh00006, R.drawable.oh00007, 
        R.drawable.oh00008, R.drawable.oh00009, R.drawable.oh00010, R.drawable.oh00011,
        R.drawable.oh00012, R.drawable.oh00013, R.drawable.oh00014, R.drawable.oh00015,
        R.drawable.oh00014, R.drawable.oh00013, R.drawable.oh00012, R.drawable.oh00011,
        R.drawable.oh00010, R.drawable.oh00009, R.drawable.oh00008, R.drawable.oh00007,
        R.drawable.oh00006, R.drawable.oh00005, R.drawable.oh00004, R.drawable.oh00003,
        R.drawable.oh00002, R.drawable.oh00001,
    };
    
    /** Talking animation frames */
    public static final int[] TALKING_IMAGE_RESOURCES = {
      	R.drawable.talking00000,R.drawable.talking00001,R.drawable.talking00002,R.drawable.talking00003,
      	R.drawable.talking00004,R.drawable.talking00005,R.drawable.talking00006,R.drawable.talking00007,
      	R.drawable.talking00008,R.drawable.talking00009,R.drawable.talking00010,R.drawable.talking00011,
      	R.drawable.talking00012,R.drawable.talking00013,R.drawable.talking00014,R.drawable.talking00015,
      	R.drawable.talking00016,R.drawable.talking00017,R.drawable.talking00018,R.drawable.talking00019,
      	R.drawable.talking00020,R.drawable.talking00021,R.drawable.talking00022,R.drawable.talking00023,
      	R.drawable.talking00024,R.drawable.talking00025,R.drawable.talking00026,R.drawable.talking00027,
      	R.drawable.talking00028,R.drawable.talking00029,R.drawable.talking00030,R.drawable.talking00031,
      	R.drawable.talking00032,R.drawable.talking00033,R.drawable.talking00034,R.drawable.talking00035,
      	R.drawable.talking00036,R.drawable.talking00037,R.drawable.talking00038,R.drawable.talking00039,
      	R.drawable.talking00040,R.drawable.talking00041,R.drawable.talking00042,R.drawable.talking00043,
      	R.drawable.talking00044,R.drawable.talking00045,R.drawable.talking00046,R.drawable.talking00047,
      	R.drawable.talking00048,R.drawable.talking00049,R.drawable.talking00048,R.drawable.talking00047,
      	R.drawable.talking00046,R.drawable.talking00045,R.drawable.talking00044, R.drawable.talking00043,
      	R.drawable.talking00042,R.drawable.talking00041,R.drawable.talking00040,R.drawable.talking00039,
      	R.drawable.talking00038,R.drawable.talking00037,R.drawable.talking00036,R.drawable.talking00035,
      	R.drawable.talking00034,R.drawable.talking00033,R.drawable.talking00032,R.drawable.talking00031,
      	R.drawable.talking00030,R.drawable.talking00029,R.drawable.talking00028,R.drawable.talking00027,
      	R.drawable.talking00026,R.drawable.talking00025,R.drawable.talking00024,R.drawable.talking00023,
      	R.drawable.talking00022,R.drawable.talking00021,R.drawable.talking00020,R.drawable.talking00019,
      	R.drawable.talking00018,R.drawable.talking00017,R.drawable.talking00016,R.drawable.talking00015,
      	R.drawable.talking00014,R.drawable.talking00013,R.drawable.talking00012,R.drawable.talking00011,
      	R.drawable.talking00010,R.drawable.talking00009,R.drawable.talking00008,R.drawable.talking00007,
      	R.drawable.talking00006,R.drawable.talking00005,R.drawable.talking00004,R.drawable.talking00003,
      	R.drawable.talking00002,R.drawable.talking00001,R.drawable.talking00000};
    
    /** Media Players */    
    private MediaPlayer mPlayer;
    /**
     * Java's default gives 0 here, so the first record press starts a recording. The record
     * listener sets it, and onDestroy reads it to decide whether a recording must be stopped.
     */
    private int btnStatus;  
    
    /** Layout */
    private RelativeLayout talkingLayout;
    
    /** Frames */
    private ImageView santaImageView;    
        
    /**
     * All three containers draw into the same santaImageView. Each switch in this class stops the
     * running one before it starts another, so only one animation updates the view at a time.
     */
    private AnimationsContainer dAnimationsContainer;
    private AnimationsContainer oAnimationsContainer;
    private AnimationsContainer tAnimationsContainer;
    
    /** Buttons */
    private ImageView recordButton;    
    
    /** TextViews */
    private TextView otherAppsTextView;
    
    /**
     * The same manager records, plays back and exposes the recording file that onDestroy deletes.
     */
    private VoiceManager voiceManager;
    
    /** Timers */
    private MyCountDownTimer timer;
    
    /** Activity Status */    
    private boolean animationEnabled;
    
    /**
     * Counts recordings that started without an exception. A tap on the figure never changes it,
     * but every timer end tests cont % 3.
     */
    private int cont;
    
    /** Advertisement - Amazon Interstitial and Banner*/
    private InterstitialAd amazonInterstitial;
    /**
     * Kept as a field so onDestroy can destroy it. loadAmazonBannerAd sets it during onCreate, so
     * it is not null by the time onDestroy runs.
     */
    private AdLayout amazonBanner;
    
    /** Advertisement - StartApp Interstitial*/
    private StartAppAd startAppAd = new StartAppAd(this);
    
    /**
     * The order matters. Views must be found before the containers are built around
     * santaImageView, and talkingLayout must be set before the ad loaders add banners to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
               
                        
        // setContentView must run before any findViewById, or those lookups return null.
        setContentView(R.layout.activity_talking);
        
        talkingLayout = findViewById(R.id.talking_layout);
        
        recordButton = findViewById(R.id.record_button); 
        otherAppsTextView = findViewById(R.id.other_apps_text_view);
        
        
        santaImageView = findViewById(R.id.santa_image_view);
        
        
        // Taps and record presses are accepted until the first action clears this flag. Only
        // MyCountDownTimer.onFinish sets it back to true.
        animationEnabled = true;
        
        voiceManager = VoiceManager.getInstance(getApplicationContext());
        
        // With cont at 0, 0 % 3 == 0 holds, so each timer end before the first recording, such as
        // the end of a tap, loads an interstitial.
        cont = 0;
        
        // Only the "oh" container gets false as its second argument. What that flag does is
        // decided inside AnimationsContainer.
        dAnimationsContainer = new AnimationsContainer(santaImageView, true);
        oAnimationsContainer = new AnimationsContainer(santaImageView, false);
        tAnimationsContainer = new AnimationsContainer(santaImageView, true);
        
        // The idle array has 15 copies of frame 00000, then 00001 up to 00048, with 00048 held for
        // four entries, then back down to 00001, then a long tail of 00000. So each pass shows one
        // motion and holds the first frame for the rest.
        dAnimationsContainer.addAllFrames(DEFAULT_IMAGE_RESOURCES, ANIMATION_INTERVAL);
        // The "oh" array runs 00000 up to 00015 and back three times, 90 entries in all. The last
        // descent stops at 00001, not 00000.
        oAnimationsContainer.addAllFrames(OH_IMAGE_RESOURCES, ANIMATION_INTERVAL);
        // The talking array goes 00000 up to 00049 and back to 00000, 99 entries. If each entry is
        // shown for one ANIMATION_INTERVAL of 35, a pass lasts 99 × 35 = 3465 ms.
        tAnimationsContainer.addAllFrames(TALKING_IMAGE_RESOURCES, ANIMATION_INTERVAL);
        
        dAnimationsContainer.start();
        
        // Both banners are requested at once, AdMob at the top and Amazon at the bottom. A
        // StartApp banner is added only when the Amazon load fails.
        loadAdMobBannerAd();
        loadAmazonBannerAd();        
        
        santaImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While a tap sound, a recording or a playback is running, taps on the figure are
				// dropped without a message. The record button shows a toast in the same case.
				if(animationEnabled){
				    // Cleared before the sound and the timer start, so a second tap that arrives
				    // during this one falls through the guard.
				    animationEnabled = false;
			        // A new MediaPlayer is created on every accepted tap, once the last one, whose
			        // sound is over, is released. onDestroy releases the latest one.
			        if(mPlayer != null){
			        	mPlayer.release();
			        }
			        mPlayer = MediaPlayer.create(TalkingActivity.this, R.raw.oh_1);
					// getDuration() is in milliseconds, so the timer runs exactly as long as the
					// sound. onFinish then puts the idle animation back. If the duration is zero
					// or negative, onFinish comes almost at once.
					// onTick is empty, so the 1000 ms tick interval has no visible effect. Only
					// the total length matters.
					timer=new MyCountDownTimer(mPlayer.getDuration(),1000);
		            // The idle loop stops and the "oh" frames start. onFinish later stops the "oh"
		            // container whether or not it is still running.
		            dAnimationsContainer.stop();
		            oAnimationsContainer.start();
		            // The timer starts before prepare and start, so the countdown and the sound
		            // begin almost together.
		            timer.start();
		            // Both exceptions are only printed. Execution always goes on to
		            // mPlayer.start() below.
		            try {
						mPlayer.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
		            mPlayer.start();
			    }
				
			}
		});
        
        // Picks one of three branches: a toast while busy, start recording, or stop and play back.
        // The flag and btnStatus choose the branch.
        recordButton.setOnClickListener(new OnClickListener() {                        
            @Override
            public void onClick(View v) {
            	
                // btnStatus: 0 = ready to record, 1 = recording
                if(!animationEnabled && btnStatus != 1){
                	// Reached when animationEnabled is false and no recording is running, meaning
                	// a tap sound or a playback is still in progress. For example, pressing during
                	// the 2.8 s timer of a playback lands here.
                	Toast.makeText(TalkingActivity.this, getResources().getText(R.string.impatient), Toast.LENGTH_SHORT).show();
                } else if(btnStatus == 0){
                	// A failure from grabar() comes before cont, animationEnabled and btnStatus
                	// change. A failed start leaves the button ready to record, with a message.
                	try{
                        voiceManager.grabar();
                        // cont only increases after grabar() returns. After the third recording,
                        // cont is 3, so that recording's playback end loads an interstitial, and
                        // so do any tap ends until the next recording makes cont 4.
                        cont++;
                        // Blocks taps on the figure while recording. The record button still
                        // works, because btnStatus is set to 1 next and that skips the toast
                        // branch.
                        animationEnabled = false;
                        btnStatus = 1;
                        Toast.makeText(TalkingActivity.this, getResources().getText(R.string.recording_starts), Toast.LENGTH_SHORT).show();
                        recordButton.setImageDrawable(getResources().getDrawable(R.drawable.micro));
                    }catch(Exception ex){
                    	Toast.makeText(TalkingActivity.this, getResources().getText(R.string.recording_fails), Toast.LENGTH_SHORT).show();
                    }
                } else { 
                	// The button goes back to ready at once, but animationEnabled stays false
                	// until onFinish. A press during playback therefore gets the toast instead of
                	// starting a new recording.
                	btnStatus = 0;
                	// The recording is stopped before its duration is read on the next line, so
                	// getDuration() sees the finished recording.
                	voiceManager.detener();
					// The lock lasts the recording's duration plus 800 ms. For example, a 2000 ms
					// recording keeps the talking frames running and inputs locked for 2800 ms. As
					// with the tap timer, the 1000 ms tick interval has no effect.
					timer=new MyCountDownTimer(voiceManager.getDuration()+800,1000);
					timer.start();                    
                    // VOICESPEED (0.8) is handed to the manager's playback call, which decides how
                    // that value is used.
                    voiceManager.reproducir(VOICESPEED);
                    dAnimationsContainer.stop();
                    tAnimationsContainer.start();
                    // Both the image and the background are set to the same microplay drawable.
                    // The record-start branch changes only the image, to micro.
                    recordButton.setImageDrawable(getResources().getDrawable(R.drawable.microplay)); 
                    recordButton.setBackgroundResource(R.drawable.microplay);  
                    
                }
            }
        });    
        
        // Opens the store URI from the market_uri string with ACTION_VIEW, leaving it to whichever
        // app handles that URI.
        otherAppsTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(getString(R.string.market_uri)));
				startActivity(intent);
			}
		});
    }

    /**
     * Only the idle loop is restarted. If a tap or playback was running when the screen paused,
     * the idle frames show on return while that timer keeps counting, and its onFinish restores
     * the flag as usual.
     */
    @Override
	public void onResume() {
		super.onResume();
		
		startAppAd.onResume();
		dAnimationsContainer.start();
	}

	/**
	 * Stops all three animations but not the timer, the MediaPlayer or the voice playback. So a
	 * sound can go on in the background, and the timer can still end and load an ad.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		startAppAd.onPause();
		dAnimationsContainer.stop();
		oAnimationsContainer.stop();
		tAnimationsContainer.stop();
	}

	/**
	 * Teardown order: ads first, then animations, then the timer, then the recording, playback and
	 * file, and finally the tap MediaPlayer.
	 */
	@Override
    public void onDestroy() {
        super.onDestroy();
        
        // This banner was created in onCreate, so it is never null here.
        amazonBanner.destroy();
        
        dAnimationsContainer.stop();
		oAnimationsContainer.stop();
		tAnimationsContainer.stop();
		// A talk or tap timer still counting down would restart the idle animation and load an
		// interstitial for this destroyed activity.
		if(timer != null){
			timer.cancel();
		}
		// A recording still running (btnStatus 1) is stopped before the file below is deleted.
		if(btnStatus == 1){
			voiceManager.detener();
		}
        voiceManager.detenerReproduccion();
        // The recording file from getArchivo() is deleted when the activity is destroyed, after a
        // recording still in progress is stopped, so recordings do not outlive it.
        if(voiceManager.getArchivo() != null){
        	voiceManager.getArchivo().delete();
        }
        // stop() is called only while the player is playing. release() follows in every case where
        // a player exists.
        if(mPlayer != null && mPlayer.isPlaying()){        	
        	mPlayer.stop();
        }
        if(mPlayer != null){
        	mPlayer.release();
        }
    }
	
    /**
     * The banner is created in code and given the id admob_banner, so
     * AdMobBannerListener.onAdLoaded can place otherAppsTextView BELOW it once an ad arrives.
     */
    public void loadAdMobBannerAd(){
    	AdView adMobBanner = new AdView(this);
    	adMobBanner.setAdSize(AdSize.BANNER);
    	adMobBanner.setAdUnitId(getResources().getString(R.string.admob_talking_banner));
    	adMobBanner.setId(R.id.admob_banner);
    	adMobBanner.setAdListener(new AdMobBannerListener());
    	//Request Ad  
    	AdRequest adRequest = new AdRequest.Builder().build();
    	//load Ad
    	adMobBanner.loadAd(adRequest);
    	
		// The banner is centered at the top of talkingLayout at its own size.
		LayoutParams parameters = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		parameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
		parameters.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				
		talkingLayout.addView(adMobBanner, parameters);
    }
    
    /**
     * Turns an AdMob error code into log text. The four known codes map to short phrases, and any
     * other code gives "unknown error".
     */
    private String getErrorReason(int errorCode) {
        String errorReason = "unknown error";
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "no fill";
                break;
        }
        return errorReason;
    }
    
    /**
     * The banner takes the full width along the bottom. Its id, amazon_banner, is what
     * AmazonBannerListener uses to put the record button ABOVE it.
     */
    public void loadAmazonBannerAd(){
		//Creates a banner layout with an id.
    	amazonBanner = new AdLayout(this);
    	amazonBanner.setId(R.id.amazon_banner);
		
		//Sets a timeout for the network requests initiated by this ad layout.
		amazonBanner.setTimeout(20000);
		
		//Sets an AdListener to the ad layout.
		amazonBanner.setListener(new AmazonBannerListener());
		
		LayoutParams parameters = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		parameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
		parameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		talkingLayout.addView(amazonBanner, parameters);

		// Constructs options for targeting properties for making a request.
		AdTargetingOptions adOptions = new AdTargetingOptions();
		
		//Enables the SDK to use location-based targeting.
		adOptions.enableGeoLocation(true);
		
		// The load starts only after the layout has been added to talkingLayout, so a successful
		// ad has a place to appear.
		amazonBanner.loadAd(adOptions);
	} 
	
	/**
	 * Each call builds a new InterstitialAd with a new listener and replaces the field.
	 * showInterstitialAd therefore always shows the most recent one.
	 */
	public void loadAmazonInterstitialAd(){
		amazonInterstitial = new InterstitialAd(this);
        //Sets an AdListener to listen for events on an ad. 
		amazonInterstitial.setListener(new AmazonInterstitialAdListener());

        // Initiates a fetch of the ad and prepares the ad for display. '
        // Additional ad targeting options can be specified in the adOptions object.
		
        amazonInterstitial.loadAd();
        
        AdTargetingOptions adOptions = new AdTargetingOptions();
        adOptions.enableGeoLocation(true);
		
		amazonInterstitial.loadAd(adOptions);
	}
	
	/**
	 * Called only from AmazonInterstitialAdListener.onAdLoaded, after loadAmazonInterstitialAd has
	 * set the field, so amazonInterstitial is not null here.
	 */
	private void showInterstitialAd(){
		amazonInterstitial.showAd();
	}
	
    /**
     * Called only when the Amazon banner fails. It fills the same bottom-center spot, and its id,
     * startapp_banner, lets StartAppBannerListener put the record button ABOVE it.
     */
    public void loadStartAppBannerAd(){
		Banner3D startAppBanner = new Banner3D(this);
		startAppBanner.setId(R.id.startapp_banner);
		startAppBanner.setBannerListener(new StartAppBannerListener());
		
		LayoutParams parameters = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		parameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
		parameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		talkingLayout.addView(startAppBanner, parameters);
	} 
	
	/**
	 * Only the load result is handled: a failure is logged, and a success moves the other-apps
	 * text below the banner.
	 */
	class AdMobBannerListener extends AdListener{
		
    	@Override
        public void onAdFailedToLoad(int errorCode) {
    		super.onAdFailedToLoad(errorCode);
    		
            String errorReason = getErrorReason(errorCode);
            Log.e(getResources().getString(R.string.admob_error),errorReason);
    	}
    	
    	@Override
    	public void onAdLoaded() 
    	{
    		super.onAdLoaded();
    		Log.i(getResources().getString(R.string.admob_success),getResources().getString(R.string.admob_success_message));
    		
    		//Adjust Other apps TextView position
    		LayoutParams parameters = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    		// New layout params replace whatever rules the text view had from XML, so only BELOW,
    		// CENTER_HORIZONTAL and the top margin apply from now on.
    		parameters.addRule(RelativeLayout.BELOW, R.id.admob_banner);
			parameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
			parameters.topMargin = (int)(getResources().getDimension(R.dimen.other_apps_margin_top));
			otherAppsTextView.setLayoutParams(parameters);
    	}
	}
	
    /**
     * A success moves the record button above this banner. A failure logs the error and falls back
     * to a StartApp banner in the same spot.
     */
    class AmazonBannerListener extends DefaultAdListener {
		@Override
		public void onAdLoaded(Ad ad, AdProperties adProperties) {
			Log.i(getResources().getString(R.string.amazon_success),getResources().getString(R.string.amazon_success_message));
    		
    		//Adjust record_button_ position
			RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Like the AdMob case, these params replace the button's XML rules, keeping it
			// centered above the banner with the button_margin_bottom gap.
			parameters.addRule(RelativeLayout.ABOVE, R.id.amazon_banner);
			parameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
			parameters.bottomMargin = (int)(getResources().getDimension(R.dimen.button_margin_bottom));
			recordButton.setLayoutParams(parameters);
			
		}
		
		@Override
		public void onAdFailedToLoad(Ad ad, AdError error) {
			Log.e(getResources().getString(R.string.amazon_error),error.getMessage());
			// Each failure adds a new StartApp banner to talkingLayout.
			loadStartAppBannerAd();
		}
		
		@Override
		public void onAdExpanded(Ad ad) {
		}
		
		@Override
		public void onAdCollapsed(Ad ad) {
			//ad collapsed
		}
	}
	
	/**
	 * Shows the Amazon interstitial as soon as it loads. If it fails, the StartApp interstitial
	 * held in startAppAd is shown instead.
	 */
	class AmazonInterstitialAdListener extends DefaultAdListener {
        @Override
        public void onAdLoaded(Ad ad, AdProperties adProperties) {
            // Shows the ad right after loading, so it appears soon after the timer end that
            // requested it.
            showInterstitialAd();
        }

        @Override
        public void onAdFailedToLoad(Ad ad, AdError error) {
        	//Show StartApp Ad
        	startAppAd.showAd();
    		// A new StartApp ad is requested after showAd, so another one can be ready for the
    		// next failure.
    		startAppAd.loadAd();
        }
        
        @Override
		public void onAdCollapsed(Ad ad) {
			//ad collapsed
		}
        
        @Override
		public void onAdExpanded(Ad ad) {
		}
    }
	
	/**
	 * Mirrors AmazonBannerListener for the fallback banner: a success moves the record button
	 * above it, and a failure is only logged.
	 */
	class StartAppBannerListener implements BannerListener{

		@Override
		public void onReceiveAd(View ad) {
			Log.i(getResources().getString(R.string.startapp_success),getResources().getString(R.string.startapp_success_message));
    		
    		//Adjust record_button_ position
			RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			parameters.addRule(RelativeLayout.ABOVE, R.id.startapp_banner);
			parameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
			parameters.bottomMargin = (int)(getResources().getDimension(R.dimen.button_margin_bottom));
			recordButton.setLayoutParams(parameters);
		}

		@Override
		public void onFailedToReceiveAd(View ad) {
			// The log uses the banner view's toString(), since this callback carries no error
			// detail.
			Log.e(getResources().getString(R.string.startapp_error),ad.toString());
		}

		@Override
		public void onClick(View ad) {
		}
	}
	
    /**
     * The shared end for both the tap sequence and the playback sequence. Because of the guards on
     * animationEnabled and btnStatus, only one timer runs at a time, so the timer field holds the
     * only live one and onDestroy can cancel it.
     */
    public class MyCountDownTimer extends CountDownTimer {

    	public MyCountDownTimer(long millisInFuture, long countDownInterval) {
    		super(millisInFuture, countDownInterval);

    	}
    	@Override
    	public void onTick(long millisUntilFinished) {

    	}

    	@Override
    	public void onFinish() {
    		// Both the talking and "oh" containers are stopped, since onFinish cannot tell which
    		// sequence started the timer.
    		tAnimationsContainer.stop();
            oAnimationsContainer.stop();
    		dAnimationsContainer.start();
    		// Restores input, so taps and the record button work again.
    		animationEnabled = true;
    		
    		// Worked example: with cont at 0, 3 or 6, both tap ends and playback ends load an
    		// interstitial. With cont at 1, 2, 4 or 5, none do.
    		if(cont%3 == 0){
    			//Launch interstitial ad
    			loadAmazonInterstitialAd();
    		}
    	}

    }

}
