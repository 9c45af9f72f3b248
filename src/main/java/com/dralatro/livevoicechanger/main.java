/*
 * Records up to 20 seconds of microphone audio through Recorder into a temporary raw file, drawing
 * recent level readings on a scrolling visualizer while a chronometer counts down. When recording
 * stops, a list dialog offers to discard or apply one of ten effects. The chosen effect runs
 * native code on a background thread, and that thread posts message 0 to messageHandler, which
 * dismisses the progress dialog and plays the result. The playback dialog then lets the user start
 * over, save the file, or pick another effect on the same raw input. rawPath, effectPath, recorder
 * and recording are shared by these steps, and onCreate must first extract the carrier WAV files
 * that vocoderEffect reads.
 */
package com.dralatro.livevoicechanger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dralatro.livevoicechanger.audio.Recorder;
import com.dralatro.livevoicechanger.dialogs.SaveDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class main extends Activity {

	/**
	 * Input for every effect; stopRecording sets it to the temp record path, and the discard
	 * action clears it.
	 */
	private String rawPath;
	/**
	 * Output of the current effect; stopRecording sets it to a fresh timestamped name, vocoder
	 * effects replace it with their own output path, and playRecording and the dialogs read or
	 * delete it.
	 */
	private String effectPath;

	/**
	 * Non-null only between startRecord and stopRecording; sampleRunnable reschedules itself only
	 * while this is set.
	 */
	private Recorder recorder;
	private Chronometer timer;
	/**
	 * Seconds remaining of the 20-second limit, recomputed on each chronometer tick.
	 */
	private long secondsLeft;
	private TextView timeText;
	private TextView statusText;

	private AdView adView;

	private int counter = 0;
	private Thread workerThread = null;
	private boolean recording = false;// is audio currently recording
	private boolean processing = false;// is audio currently being processed
	
	VisualizerViewSpectrum spectrumView;

	SharedPreferences prefs;
	PowerManager.WakeLock wakeLock;

	/**
	 * Minimum free external space in MiB; startRecord refuses to record below it, and the tick
	 * listener stops recording when space drops under it.
	 */
	private int minFreeMb = 10;

	ProgressDialog progressDialog;

	boolean firstLaunch = false;
	
	/**
	 * Sliding window of the last bufferSize level readings passed to spectrumView, oldest reading
	 * at index 0.
	 */
	public short[] samples;
	/**
	 * At one reading per 50 ms, 156 slots cover about 7.8 seconds of history.
	 */
	int bufferSize = 156;

	// ======================= native stuff ==============================
	static {
		// Loading in the static initializer ensures the library is present before any native
		// method below can be called.
		System.loadLibrary("audioEffectsLib");
	}

	public static native String getVersion();

	/**
	 * Reads sourcePath and writes targetPath using the three numbers runEffect passes (effect 1
	 * passes 15.0, 3, 15.0); no caller here uses the returned String.
	 */
	public static native String applyEffect(String sourcePath, String targetPath, float volumeDb, int pitchSemitones, float cutoffFreqDb);
	
	/**
	 * Combines the voice file with a carrier file into targetPath; it is called only through
	 * vocoderEffect.
	 */
	public static native String applyVocoderEffect(String voicePath, String carrierPath, String targetPath);

	// ========================== Menu ==============================

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		// Resets to idle without opening the effect dialog, unlike stopRecording: restores the mic
		// icon, stops the countdown and the recorder, and shows 00:20 again.
		case R.id.menuNew:
			ImageButton recordBtn = findViewById(R.id.boutonRecord);
			recordBtn.setImageResource(R.drawable.micro2);

			timer.stop();

			if (recorder != null) {
				recording = false;
				try {
					recorder.stop();
				} catch (IOException e) {
					e.printStackTrace();
				}
				workerThread = null;
			}

			timeText.setText("00:20");
			statusText.setText("");
			break;

		case R.id.menuRecords:
			Intent i = new Intent(this, Records.class);
			startActivity(i);
			break;

		case R.id.menuAbout:
			Intent k = new Intent(this, aboutcls.class);
			startActivity(k);
			break;

		case R.id.menuPrivacy:
			Intent webIntent;
			try {
				webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example/privacy_policy/livevoicechanger.html"));
				startActivity(webIntent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		}

		// Returns true for every item, including ids not matched above, so any selection counts as
		// handled.
		return true;
	}

	// ========================== GAnalytics hooks ==============================

	@Override
	protected void onStart() {
		// Analytics activity start and stop are paired with the activity's own onStart and onStop.
		EasyTracker.getInstance().activityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	// ========================== Pause/Resume for Ad View
	// ==============================

	@Override
	public void onResume() {
		super.onResume();

		// The banner is paused and resumed with the activity so it does not keep working while the
		// screen is hidden.
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (adView != null) {
			adView.pause();
		}
	}

	// ======================= main ==============================

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The returned version string is discarded.
		getVersion();

		setContentView(R.layout.recordnote);

		// =============== Ads Google ===============
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.BANNER);
		((RelativeLayout) findViewById(R.id.layoutPub)).addView(adView);
		adView.loadAd(new AdRequest.Builder().build());

		spectrumView = findViewById(R.id.eqView);

		timer = findViewById(R.id.monChrono);
		timeText = findViewById(R.id.txtChrono);
		timeText.setShadowLayer(2, 1, 1, getResources().getColor(R.drawable.timecode_shadow));
		statusText = findViewById(R.id.txtOnAir);
		statusText.setShadowLayer(2, 1, 1, getResources().getColor(R.drawable.timecode_shadow));

		// Java zero-fills a new array, so the loop copies 0 into every slot and the visualizer
		// starts as a flat line.
		samples = new short[bufferSize];
		for (int k = 0; k < bufferSize; k++)
		{
			samples[k] = samples[0];
		}
		
		// start the visualizer updates
		mHandler.postDelayed(sampleRunnable, 50);

		// Each tick updates the countdown text and blinking status, and stops recording when time
		// runs out or storage runs low.
		timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// Decompte normal
				secondsLeft = 20 - ((SystemClock.elapsedRealtime() - timer.getBase()) / 1000);
				// With 13 seconds left this gives minute "0" and seconds "13", which the padding
				// below turns into "00:13".
				String minute = String.valueOf(secondsLeft / 60);
				String seconds = String.valueOf(secondsLeft % 60);

				// A la fin, arrêt
				if (secondsLeft <= 0) {

					// At zero or below, the button is reset and stopRecording runs, which opens
					// the effect dialog.
					ImageButton recordBtn2 = findViewById(R.id.boutonRecord);
					recordBtn2.setImageResource(R.drawable.micro2);
					timer.stop();
					stopRecording();
					statusText.setText("");
				}

				// Minute sur 2 caractères
				if (minute.length() == 1) {
					minute = "0" + minute;
				}

				// Secondes sur 2 caractères
				if (seconds.length() == 1) {
					seconds = "0" + seconds;
				}

				String txt = minute + ":" + seconds;
				timeText.setText(txt);

				// Basic voice statut changing
				if (((secondsLeft % 60) % 2) == 0)
					statusText.setText("Recording");
				else
					statusText.setText("");

				// Checked on every tick, so a recording ends early if free space falls below
				// minFreeMb while it runs.
				if (freeSpaceMb() < minFreeMb) {
					timer.stop();
					stopRecording();
					statusText.setText("");
				}
			}

		});

		// ================================ SD CARD EXIST ?
		// =====================================

		boolean externalStorageAvailable = false;
		// Mounted and read-only states, and any state not listed here, count as available; the
		// listed unusable states do not.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			externalStorageAvailable = true;
		} else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			externalStorageAvailable = true;
		} else if (state.equals(Environment.MEDIA_NOFS)) {
			externalStorageAvailable = false;
		} else if (state.equals(Environment.MEDIA_REMOVED)) {
			externalStorageAvailable = false;
		} else if (state.equals(Environment.MEDIA_SHARED)) {
			externalStorageAvailable = false;
		} else if (state.equals(Environment.MEDIA_UNMOUNTABLE)) {
			externalStorageAvailable = false;
		} else if (state.equals(Environment.MEDIA_UNMOUNTED)) {
			externalStorageAvailable = false;
		} else {
			externalStorageAvailable = true;
		}

		if (externalStorageAvailable) {

			// Creates the root, record and sound folders, then extracts the carriers; any
			// exception skips the remaining steps and is only logged.
			try {
				String storagePath = Environment.getExternalStorageDirectory().getPath();
				
				File fDralatroDir = new File(storagePath, "AppMaker");
				if (!fDralatroDir.exists())
				{
					fDralatroDir.mkdirs();
				}
				
				File fRecords = new File(AppPaths.recordDir);
				if (!fRecords.exists())
				{
					fRecords.mkdirs();
				}

				// create sound directory if needed
				File fSoundDir = new File(AppPaths.soundDir);
				if (!fSoundDir.exists())
				{
					fSoundDir.mkdirs();
				}

				// vocoderEffect reads these files from AppPaths.soundDir, and copyRawResource
				// skips any that already exist.
				copyRawResource(AppPaths.soundDir + "pulse_carrier.wav", R.raw.pulse_carrier);
				copyRawResource(AppPaths.soundDir + "carrier.wav", R.raw.carrier);
				copyRawResource(AppPaths.soundDir + "square.wav", R.raw.square);
				copyRawResource(AppPaths.soundDir + "noiseb.wav", R.raw.noiseb);
				copyRawResource(AppPaths.soundDir + "carrier22.wav", R.raw.carrier22);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {

			Toast.makeText(main.this, "Warning: can't read/write on your SDcard. Please check your SDcard is mounted", Toast.LENGTH_LONG).show(); 
		}

		// ================================ First launch
		// =====================================

		try {
			prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
			// The stored flag defaults to false, so the setup ping is sent once and then the flag
			// is saved as true so later launches skip it.
			firstLaunch = prefs.getBoolean("chkFirstLaunch", false);
			if (firstLaunch == false) {
				SetupPingTask ping = new SetupPingTask();
				ping.setUrl("http://www.appmaker.example/setup.php?soft=LiveVoiceChanger");
				ping.execute();

				firstLaunch = true;

				// store in shared pref
				try {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("chkFirstLaunch", true);
					// commit writes the preference synchronously before continuing.
					editor.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Returns the free space on external storage in MiB
	private static double freeSpaceMb() {
		// Stays 0 if StatFs fails; 0 is below minFreeMb, so recording is then refused.
		double freeSpace = 0;
		try {
			StatFs f = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Available blocks times block size gives bytes, and dividing by 1048576 gives MiB;
			// for example, 5120 blocks of 4096 bytes is 20 MiB.
			freeSpace = ((double) f.getAvailableBlocks() * f.getBlockSize()) / 1048576;
		} catch (Exception ex) {
			Log.e("RecordNote.getFreeSpace", ex.getMessage());
		}

		return freeSpace;
	}
	
	/**
	 * Makes sure the record folder exists and returns one fixed file name, so each new recording
	 * overwrites the previous raw file.
	 */
	private static String tempRecordPath() {
	
		File folder = new File(AppPaths.recordDir);
		if (!folder.exists())
		{
			folder.mkdirs();
		}
		return folder.getAbsolutePath() + "/record_temp.raw";
	}

	// ========================= QuickStop / SlowStop =====================================
	public void goQuickStop(View v) {
		// Click handler; stopRecording still sets the paths and opens the effect dialog when no
		// recorder is active.
		stopRecording();
	}

	public void goQuickPlay(View v) {
	}

	// ========================= Active Record ==== ;) ==================================
	public void startRecord(View v) {

	
		try {
	
			// The full wake lock keeps the screen on; it is acquired on the first call only and
			// released only in onDestroy.
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			if (wakeLock == null) {
				wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "ForceScreenON");
				wakeLock.acquire();
			}
			
			// The same button starts recording when idle and stops it when recording is true.
			if (!recording) {
				// SD card statut, we know it's ok but just in case...
				if (freeSpaceMb() < minFreeMb) {
					Toast.makeText(main.this, R.string.voiceNoMoreDisk, Toast.LENGTH_LONG).show();
				} else {
					
					// The chronometer base is reset before recording starts, so the tick listener
					// measures the 20 seconds from now.
					timer.setBase(SystemClock.elapsedRealtime());
					recorder = new Recorder(tempRecordPath(), main.this);
					recorder.start();
					recording = true;

					
					timer.start();
					// Icon modification
					((ImageButton) v).setImageResource(R.drawable.micro2_onair);
					
					// update visualizer
					mHandler.postDelayed(sampleRunnable, 50);
				}
			} else {
			 
				((ImageButton) v).setImageResource(R.drawable.micro2);
				
				// stop chrono timer
				timer.stop();
				// stop recording
				stopRecording();
				// display recorded message
				statusText.setText("Recorded!");
			}

		} catch (Exception ex) {
			// Any failure closes the activity, logs the message and shows a short error toast.
			finish();
			Log.e("FunnyVoice.startRecord", ex.getMessage());
			Toast.makeText(main.this, "Error occured. Please try again later.", Toast.LENGTH_SHORT).show();
		}
	}

	// ============================= Record Tools & gestion =======================================
	private void stopRecording()
	{
		// Only an active recorder is stopped and the visualizer cleared; the paths and the dialog
		// below are set up regardless.
		if (recorder != null) {
			recording = false;
			try
			{
				recorder.stop();
				// Nulling the recorder lets sampleRunnable stop rescheduling on its next run.
				recorder = null;
				
				// A fresh zero-filled window makes the view show a flat line once recording has
				// ended.
				samples = new short[bufferSize];
				for (int k = 0; k < bufferSize; k++)
				{
					samples[k] = samples[0];
				}
				spectrumView.setSamples(samples);				
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			workerThread = null;
		}

		// The raw input is the file Recorder wrote at the temp path.
		rawPath = tempRecordPath();
		
		File folder = new File(AppPaths.recordDir);
		if (!folder.exists())
		{
			folder.mkdirs();
		}
		// The current time in milliseconds makes the output name unique for each stop, in the form
		// <millis>_effect.wav.
		effectPath = folder.getAbsolutePath() + "/" + System.currentTimeMillis() + "_effect.wav";
		showActionDialog();
	}

	// ========================================= Record & Play ===========================================
	final void showActionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		DialogInterface.OnClickListener actionClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) {
				// Position 0 discards the take; positions 1 to 10 map to effect numbers out of
				// sequence, so this mapping must stay aligned with the item order of
				// R.array.actionEffect.
				switch (position) {
				case 0:
					statusText.setText("");
					timeText.setText("00:20");
					
					// Deletes the temp recording and any effect output, then clears both paths.
					new File(tempRecordPath()).delete();
					try
					{
						new File(effectPath).delete();
						new File(rawPath).delete();
					}
					catch (Exception ex)
					{
						
					}
					effectPath = "";
					rawPath = "";
					break;
				case 1:
					runEffect(7);
					break;
				case 2:
					runEffect(9);
					break;
				case 3:
					runEffect(1);
					break;
				case 4:
					runEffect(2);
					break;
				case 5:
					runEffect(3);
					break;
				case 6:
					runEffect(4);
					break;
				case 7:
					runEffect(5);
					break;
				case 8:
					runEffect(6);
					break;
				case 9:
					runEffect(8);
					break;
				case 10:
					runEffect(10);
					break;
				}
			}
		};
		builder.setTitle(getString(R.string.chooseAction));
		// Not cancelable, so the user must pick discard or an effect.
		builder.setCancelable(false);
		builder.setItems(R.array.actionEffect, actionClickListener);
		builder.create().show();

	}

	// listen for message from processing thread
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 0 is the only message the worker threads send, once each effect finishes.
			case 0: // hide progress dialog and play audio
				progressDialog.dismiss();
				playRecording();
				break;
			}
		}
	};

	// ======================================== Play Record ========================================
	final void playRecording() {
		// Play record
		final MediaPlayer player = new MediaPlayer();
	
		try {
			// Plays whatever effectPath holds now; vocoder effects reassign it on the worker
			// thread before sending the message.
			player.setDataSource(effectPath);
			player.prepare();
			player.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Playing...");
		builder.setIcon(R.drawable.smiley);
		builder.setMessage("If you can't hear nothing, try to adjust your volume level");
		builder.setCancelable(false);		
		// New Record stops playback, deletes both the raw and the effect file, and resets the
		// display.
		builder.setPositiveButton("New Record", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Arrêter
				player.stop();
				player.release();

				new File(rawPath).delete();
				new File(effectPath).delete();

				statusText.setText("");
				timeText.setText("00:20");

				dialog.dismiss();
			}
		});
		// Save deletes only the raw input and keeps the effect file for SaveDialog to handle.
		builder.setNegativeButton("Save", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				player.stop();
				player.release();

				new File(rawPath).delete();

				SaveDialog saveDialog = new SaveDialog(main.this, effectPath, ".wav");
				saveDialog.show();
			}
		});
		// Change Effect deletes only the effect output and keeps rawPath, so another effect can be
		// applied to the same recording.
		builder.setNeutralButton("Change Effect", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				player.stop();
				player.release();
				new File(effectPath).delete();
				
				dialog.dismiss();
				showActionDialog();

			}
		});
		builder.show();
	}

	// ============================= Apply Effects =========================
	final void runEffect(int effect) {
		processing = true;
		// Shown on the UI thread here and dismissed by messageHandler when the worker sends
		// message 0.
		progressDialog = ProgressDialog.show(this, "", "Processing...");
	
		// Each case starts one thread that runs the native processing off the UI thread and then
		// posts message 0.
		switch (effect) {
		case 1:
			new Thread(new Runnable() {
				public void run() {
					applyEffect(rawPath, effectPath, 15.0f, 3, 15.0f);
					messageHandler.sendEmptyMessage(0);

				}
			}).start();
			break;
		case 2:
			new Thread(new Runnable() {
				public void run() {
	
					applyEffect(rawPath, effectPath, 0.0f, 7, 0.0f);
					messageHandler.sendEmptyMessage(0);

				}
			}).start();
			break;
		case 3:
			new Thread(new Runnable() {
				public void run() {
		
					applyEffect(rawPath, effectPath, 5.0f, 10, 5.0f);
					messageHandler.sendEmptyMessage(0);
				}
			}).start();
			break;
		case 4:
			new Thread(new Runnable() {
				public void run() {
					applyEffect(rawPath, effectPath, 0.0f, -6, 0.0f);
					messageHandler.sendEmptyMessage(0);
				}
			}).start();
			break;
		case 5:
			new Thread(new Runnable() {
				public void run() {
					applyEffect(rawPath, effectPath, -8.0f, -5, -20.0f);
			
					messageHandler.sendEmptyMessage(0);
				}
			}).start();
			break;
		case 6:
			new Thread(new Runnable() {
				public void run() {
					applyEffect(rawPath, effectPath, -10.0f, -3, -40.0f);
					messageHandler.sendEmptyMessage(0);
				}
			}).start();
			break;

		// Two stages: the pitch shift is written to effectPath, then vocoderEffect writes a new
		// file, deletes that intermediate and returns its own path, which replaces effectPath
		// before the message is sent.
		case 7: // pitch + vocoder
			new Thread(new Runnable() {
				public void run() {

					applyEffect(rawPath, effectPath, 0.0f, 4, 0.0f);
					effectPath = vocoderEffect(effectPath, 1);
					messageHandler.sendEmptyMessage(0);
				}
			}).start();
			break;

		case 8: // pitch + vocoder
			new Thread(new Runnable() {
				public void run() {
					applyEffect(rawPath, effectPath, 0.0f, -3, 0.0f);
					effectPath = vocoderEffect(effectPath, 2);
					messageHandler.sendEmptyMessage(0);
				}
			}).start();
			break;
		case 9: // pitch + vocoder
			new Thread(new Runnable() {
				public void run() {
					applyEffect(rawPath, effectPath, -8.0f, -2, 0.0f);
					effectPath = vocoderEffect(effectPath, 3);
					messageHandler.sendEmptyMessage(0);
				}
			}).start();
			break;
		case 10: // pitch + vocoder
			new Thread(new Runnable() {
				public void run() {
					applyEffect(rawPath, effectPath, 0.0f, 4, 0.0f);
					effectPath = vocoderEffect(effectPath, 4);
					messageHandler.sendEmptyMessage(0);
				}
			}).start();
			break;
		}


	}
	
	// ================================== sound wave filter ===========================================	
	Handler mHandler = new Handler();
	
	/**
	 * Every 50 ms it reads one level from the recorder, shifts the window left and appends the new
	 * value, then reschedules itself only while a recorder exists.
	 */
	final Runnable sampleRunnable = new Runnable()
	{
		public void run()
		{
			try
			{
				if (recorder != null)
				{
					short val = (short)recorder.read();
					// update samples
					for (int k = 0; k < bufferSize-1; k++)
					{
						// For bufferSize 156, entries 1 to 155 move to 0 to 154, and index 155
						// then receives the new reading.
						samples[k] = samples[k + 1];
					}
					samples[bufferSize-1] = val;
					spectrumView.setSamples(samples);
	
					mHandler.postDelayed(sampleRunnable, 50);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	};
	
	// ========================================== copy raw ============================================
	private void copyRawResource(String path, int resourceId) {

		// first check if the sound file already exists. if not, extract it
		File file = new File(path);
		// An existing file is left untouched, so each carrier is extracted only when it is
		// missing.
		if (file.exists())
		{
			return;
		}

		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = getResources().openRawResource(resourceId);
			out = new FileOutputStream(path);

			// Copies the resource in 1 KiB chunks until read returns 0 or -1.
			byte[] buff = new byte[1024];
			int read = 0;
			while ((read = in.read(buff)) > 0) {
				out.write(buff, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Removes a partial copy so the existence check above does not treat it as complete on
			// a later launch.
			new File(path).delete();
		} finally {
			// Both streams are closed in finally whether the copy succeeded or failed.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	// ======================================== use source and carrier for vocoder effect ========================
	static String vocoderEffect(String voicePath, int carrierNumber) {
		
		String carrierPath;

		File folder = new File(AppPaths.recordDir);
		if (!folder.exists())
		{
			folder.mkdirs();
		}
		// The name is only <millis>.wav, so it does not collide with the <millis>_effect.wav
		// intermediate.
		String targetPath = folder.getAbsolutePath() + "/" + System.currentTimeMillis() + ".wav";
	
	
		switch (carrierNumber) {

		case 1:
			carrierPath = AppPaths.soundDir + "carrier.wav";
			applyVocoderEffect(voicePath, carrierPath, targetPath);

			break;

		case 2:
			carrierPath = AppPaths.soundDir + "pulse_carrier.wav";
			applyVocoderEffect(voicePath, carrierPath, targetPath);
			break;

		case 3:
			carrierPath = AppPaths.soundDir + "noiseb.wav";
			applyVocoderEffect(voicePath, carrierPath, targetPath);
			break;

		case 4:
			carrierPath = AppPaths.soundDir + "carrier22.wav";
			applyVocoderEffect(voicePath, carrierPath, targetPath);
			break;
		}
		
		// delete the intermediate voice file
		new File(voicePath).delete();
		return targetPath;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The wake lock taken in startRecord is released only here, together with the ad view.
		try {
			if (adView != null) {
				adView.destroy();
			}

			if (wakeLock != null) {
				wakeLock.release();
			}

		} catch (Exception ex) {
			Log.e("FunnyVoice.OnDestroy", ex.getMessage());
		}
	}

}
