/*
 * Runs the whistle screen. Two spinners save a frequency and a playback mode through DogPrefs. The
 * play button takes that frequency's prepared MediaPlayer from a static array, sets its start
 * point or looping from the mode, and starts it. Play and stop swap their enabled states, and
 * onCompletion restores them when playback ends or is stopped. Each play press adds to a stored
 * click count that can open a rating dialog. While the activity is resumed, a background thread
 * shakes a random visible promo image every five seconds.
 */
package com.caltaro.dogwhistle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.caltaro.dogwhistle.promo.OtherGamesRotator;
import com.caltaro.dogwhistle.promo.PackageChecker;

import java.util.Random;

public class DogActivity extends Activity implements OnCompletionListener {
	
	/**
	 * Promo image view ids: handed to OtherGamesRotator and also the pool the shake thread picks
	 * from.
	 */
	public static final int [] imageIds = {R.id.og_1,R.id.og_2,R.id.og_3,R.id.og_4,R.id.og_5};
	
	Context context;
	Spinner frequencySpinner;
	Spinner modeSpinner;
	Button stopButton;
	Button playButton;
	MediaPlayer currentPlayer;
	
	/**
	 * Set in onResume and cleared in onPause; the posted shake task reads it on the main thread so
	 * nothing animates while paused.
	 */
	boolean resumed = false;
	/**
	 * Starts at zero, so the first eligible press in an activity instance always passes the
	 * five-minute gap.
	 */
	long lastDialogTime = 0L;
	long lastNudgeTime = 0L;
    PackageChecker rater;
	
    
    
    /**
     * Indexed by the stored frequency, so the order must match the frequency spinner's entries;
     * players uses the same index.
     */
    private static final int[] soundIds = new int[]{
    	R.raw.sound6,
    	R.raw.sound8,
    	R.raw.sound10,
    	R.raw.sound12,
    	R.raw.sound14,
    	R.raw.sound16,
    	R.raw.sound18,
    	R.raw.sound20,
    	R.raw.sound22
    };
    
    /**
     * Parallel to soundIds and read with the same index in onCreate, so both arrays must keep the
     * same length.
     */
    private static final int[] mp3SoundIds = new int[]{
    	R.raw.sound6_mp3,
    	R.raw.sound8_mp3,
    	R.raw.sound10_mp3,
    	R.raw.sound12_mp3,
    	R.raw.sound14_mp3,
    	R.raw.sound16_mp3,
    	R.raw.sound18_mp3,
    	R.raw.sound20_mp3,
    	R.raw.sound22_mp3
    };
    
    /**
     * Static so the players outlive one activity instance; onCreate releases and refills every
     * slot each time it runs.
     */
    private static MediaPlayer[] players = new MediaPlayer[soundIds.length];

    /* Called when play button is pressed */
    public void clickPlay(View _view) {
    	
    	// Get frequency
    	currentPlayer = players[DogPrefs.getFrequency(this)];
    	
    	// Adjust start position based on mode
    	currentPlayer.setLooping(false);
    	// Mode is the mode spinner's position: 4 loops, 0 to 2 seek forward so less of the clip
    	// plays, and any other value starts from the current position without seeking.
    	final int mode = DogPrefs.getMode(this);
    	
    	if (mode==4) {
    		currentPlayer.setLooping(true);
    	} else {
    		switch(mode) {
    		case 0: 
    			currentPlayer.seekTo(9000); 	// Short
    			break;
    		case 1: 
    			currentPlayer.seekTo(8000);	// Medium
    			break;
    		case 2: 
    			currentPlayer.seekTo(5000); 	// Full
    			break;
    		}
    	}
    	
    	// Swapped before start so stop is usable for the whole playback; onCompletion swaps them
    	// back.
    	stopButton.setEnabled(true);
    	playButton.setEnabled(false);
    	currentPlayer.start();
    	
    	// Read before incrementClicks at the end, so counting starts at zero: while unrated, the
    	// prompt can show on the 1st, 4th, 7th press and so on, but only if more than 300000 ms
    	// (five minutes) have passed since the last prompt.
    	int clicks = DogPrefs.getClicks(this);
    	
    	// Prompt rating
    	if (!DogPrefs.isRated(this) 
    			&& (clicks % 3 == 0)
    			&& (System.currentTimeMillis() - lastDialogTime) > 5*60*1000) {
    		
			lastDialogTime = System.currentTimeMillis() ;
    		// Id 1 is the rating dialog; managed dialogs are built once in onCreateDialog and then
    		// reshown.
    		showDialog(1);
    	} else {
			if ((System.currentTimeMillis() - lastNudgeTime) > 45*1000) {
				lastNudgeTime = System.currentTimeMillis();
			}
		}
    	
    	DogPrefs.incrementClicks(this);
    }
    
    /* Called when stop button is pressed */
    public void clickStop(View _view) {
    	try {
	    	if (currentPlayer!=null) {
	    		currentPlayer.stop();
	    	}
	    	// A stopped player must be prepared again before it can restart, so it is readied here
	    	// for the next play press; any error is ignored.
	    	currentPlayer.prepare();
    	} catch (Exception e) {
    	}
    	// Reuses the completion handler to reset the buttons, since stop does not fire a
    	// completion callback.
    	onCompletion(null);
    }
    
    /* Called when info button is pressed */
    public void clickInfo(View _view) {
    	showDialog(0);
    }

	/**
	 * Called both by the player when a clip ends and by clickStop with null, so the argument is
	 * not used.
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
    	stopButton.setEnabled(false);
    	playButton.setEnabled(true);
	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main);
        
        // Kept so the anonymous listeners below can pass the activity as a Context.
        context = this;
        
        rater = PackageChecker.getInstance(this);
        
        frequencySpinner = (Spinner)findViewById(R.id.spinner_frequency);
        ArrayAdapter<CharSequence> frequencyAdapter = ArrayAdapter.createFromResource(
                this, R.array.array_frequencies, android.R.layout.simple_spinner_item);
        frequencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        frequencySpinner.setAdapter(frequencyAdapter);
        frequencySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> adapterView,
						View view, int position, long id) {
					DogPrefs.setFrequency(context,position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
		});
        // Restores the saved frequency; with nothing saved this is 0, the first entry.
        frequencySpinner.setSelection(DogPrefs.getFrequency(this));
        
        
        modeSpinner = (Spinner)findViewById(R.id.spinner_mode);
        ArrayAdapter<CharSequence> modeAdapter = ArrayAdapter.createFromResource(
                this, R.array.array_mode, android.R.layout.simple_spinner_item);
        modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modeSpinner.setAdapter(modeAdapter);
        modeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> adapterView,
						View view, int position, long id) {
					DogPrefs.setMode(context,position);
					DogLog.log("Selected=" + position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
		});
        modeSpinner.setSelection(DogPrefs.getMode(this));
        
        stopButton = (Button)findViewById(R.id.button_stop);
        // Nothing is playing yet, so only play starts enabled.
        stopButton.setEnabled(false);
        playButton = (Button)findViewById(R.id.button_play);
        
        // Make sure we use the media volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Every slot is rebuilt and registered to this instance, so completion callbacks reach the
        // current activity.
        for (int i=0;i<players.length;i++) {
        	// The old player is released before the slot is refilled, so it is not lost unreleased.
        	if (players[i] != null) {
        		players[i].release();
        	}
        	players[i] = MediaPlayer.create(this, soundIds[i]);
        	
        	if (players[i] != null) {
        		// The returned player is not kept, so it is released at once and only the soundIds
        		// players are ever played.
        		MediaPlayer mp3Player = MediaPlayer.create(this, mp3SoundIds[i]);
        		if (mp3Player != null) {
        			mp3Player.release();
        		}
        	}
        	
        	if (players[i]!=null) {
        		players[i].setOnCompletionListener(this);
        	}
        }
        
		OtherGamesRotator.init(this,imageIds);
    }
    
	@Override
	protected Dialog onCreateDialog(int id) {
		// Unknown ids return null, so only 0 (info) and 1 (rating) produce a dialog.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case 0:
			builder.setMessage(R.string.descinfo);
			break;
		case 1:
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.rate_layout, null);
			builder.setTitle(R.string.dialog_rate_title);
			builder.setIcon(R.mipmap.ic_launcher_round);
			builder.setView(view);
			// Not cancelable, so the user must pick one of the two buttons.
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.ratenow, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Marked rated before opening the store, so the prompt will not return even if
					// the store fails to open.
					DogPrefs.setRated(context);
					rater.launchMarket(DogActivity.this,OtherGamesRotator.getPrimaryPackage(414),OtherGamesRotator.getAlternatePackage(414));
				}
			});
			// Only dismisses; the rated flag stays false, so a later qualifying press can prompt
			// again.
			builder.setNegativeButton(R.string.ratelater, null);
			break;
		default:
			return null;
		}
		return builder.create();
	}
	
	@Override
	protected void onDestroy() {
		// Any exception from stopping or releasing is ignored so super.onDestroy still runs.
		try {
			if (currentPlayer!=null) {
				currentPlayer.stop();
			}
			currentPlayer.release();
			currentPlayer = null;
		} catch (Exception e){
		}
		
	    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
    		// Cleared before the interrupt, so when the interrupted sleep ends in the catch, the
    		// loop sees false and exits.
    		running = false;
	    	if (shakeThread!=null) {
	    		shakeThread.interrupt();
	    	}
			shakeThread = null;
	    }
		super.onDestroy();
	}

	ShakeThread shakeThread;
	
	/* Periodically shakes one of the visible promo images */
	public class ShakeThread extends Thread {
    	
		public void run() {

			running = true;			
			// Each pass sleeps five seconds, then posts the animation to the main thread, because
			// views may only be touched there.
			while (running) {
				try {
					Thread.sleep(5000);
				
					handler.post(new Runnable() {	
						public void run() {
							if (resumed) {
								int imageChoice = new Random().nextInt(imageIds.length);

								View thisView = findViewById(imageIds[imageChoice]);

								// Hidden promo slots are skipped, so some ticks animate nothing.
								if (thisView!=null && thisView.getVisibility()==View.VISIBLE) {
									Animation anim = AnimationUtils.loadAnimation(DogActivity.this, R.anim.earthquake);
									
									thisView.startAnimation(anim);
								}
							}
					    	
						}
			    	});
				} catch (Exception e) {
				}
    		}
		}
    }
	
    /**
     * volatile because the worker thread reads it while onDestroy writes it on the main thread.
     */
    private volatile boolean running = true;
    /**
     * Created while the activity is constructed on the main thread, so posts run on the main
     * looper.
     */
    Handler handler = new Handler();
	
	@Override
	public void onPause() {
	    
	    resumed = false;
	    
	    super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		OtherGamesRotator.showApps(this);
	    resumed = true;
	    
	    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	    	// One thread per instance; onPause does not stop it, so later resumes reuse the
	    	// running one.
	    	if (shakeThread==null) {
	    		shakeThread = new ShakeThread();
	    		shakeThread.start();
	    	}
	    }
	}


	
}
