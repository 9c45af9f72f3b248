/*
 * Runs the voice changer's screens under Robolectric with a scripted microphone and checks
 * recording, the countdown, the effect and save dialogs, the menus and the saved-records list. The
 * helpers drive the flow in order: feed scripts the microphone, startRecording and record press
 * the record button, and applyEffect picks an action and waits for the background work. pitch,
 * peak and samples then inspect the WAV or raw output. setUp gives each test mounted, roomy
 * storage and an empty recordings folder.
 */
package com.dralatro.livevoicechanger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * This is the raw take that recording writes; the tests read it from offset 0 because it has
	 * no header.
	 */
	static String rawPath() {
		return AppPaths.recordDir + "record_temp.raw";
	}

	@Before
	public void setUp() {
		// Mounted storage with plenty of free blocks lets recording pass its space check;
		// recordNeedsTenMegabytes registers smaller figures.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// Every data source reports a 1000 ms duration, so MediaPlayer.prepare succeeds on the
		// test files.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		new File(AppPaths.recordDir).mkdirs();
		// Only top-level files are deleted, so the sounds subfolder is kept.
		for (File file : new File(AppPaths.recordDir).listFiles(File::isFile)) {
			file.delete();
		}
	}

	// The microphone gives the signal, then nothing
	static void feed(final short[] signal) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// position lives in the source object, so each read goes on where the last one
			// stopped. Once the signal is used up, each read returns 0, and the recorder writes
			// nothing for such reads.
			int position;

			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				int count = Math.min(size, signal.length - position);
				System.arraycopy(signal, position, buffer, offset, count);
				position += count;
				return count;
			}
		});
	}

	// Presses record, then waits until the signal is written
	static void startRecording(main activity, short[] signal) throws Exception {
		feed(signal);
		activity.findViewById(R.id.boutonRecord).performClick();
		// Waits for up to 500 polls of 10 ms, about 5 s, until the raw file holds two bytes per
		// sample; with an empty signal the loop ends at once.
		for (int k = 0; k < 500 && new File(rawPath()).length() < signal.length * 2; k++) {
			Thread.sleep(10);
		}
	}

	static void record(main activity, short[] signal) throws Exception {
		startRecording(activity, signal);
		// The second press stops the take, which brings up the action dialog.
		activity.findViewById(R.id.boutonRecord).performClick();
	}

	// Picks an item of the action dialog, waits for the effect and returns the playback dialog
	static AlertDialog applyEffect(main activity, int item) throws Exception {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Idling the main looper on each poll lets work posted from the effect's thread run on the
		// UI thread; the wait gives up after about 5 s.
		for (int k = 0; k < 500 && activity.progressDialog.isShowing(); k++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs whatever the click posted before the test checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static File[] wavs() {
		return new File(AppPaths.recordDir).listFiles((dir, name) -> name.endsWith(".wav"));
	}

	// Frequency from the upward zero crossings of a WAV
	static double pitch(File wav) throws Exception {
		// Offset 44 skips the standard WAV header.
		short[] samples = samples(wav.getPath(), 44);
		int crossings = 0;
		for (int k = 1; k < samples.length; k++) {
			if (samples[k - 1] < 0 && samples[k] >= 0) {
				crossings++;
			}
		}
		// A cycle has one upward crossing: a 22050-sample take of a 220 Hz tone has about 220
		// crossings, and 220 * 22050 / 22050 gives 220 Hz.
		return crossings * 22050.0 / samples.length;
	}

	static int peak(short[] samples, int from, int to) {
		int peak = 0;
		for (int k = from; k < to; k++) {
			peak = Math.max(peak, Math.abs(samples[k]));
		}
		return peak;
	}

	static short[] tone(int length, int silent, double frequency) {
		short[] signal = new short[length];
		for (int k = silent; k < length; k++) {
			// Samples before silent stay 0, and the rest is a sine of amplitude 8000 at a 22050 Hz
			// rate; for example, tone(22050, 11025, 220) is half a second of silence, then half a
			// second of 220 Hz.
			signal[k] = (short) (8000 * Math.sin(2 * Math.PI * frequency * k / 22050));
		}
		return signal;
	}

	static short[] samples(String path, int offset) throws Exception {
		// Little-endian order matches how the recorder and WAV files store 16-bit samples, and
		// offset chooses whether a header is skipped.
		ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath())).order(ByteOrder.LITTLE_ENDIAN);
		bytes.position(offset);
		short[] samples = new short[bytes.remaining() / 2];
		bytes.asShortBuffer().get(samples);
		return samples;
	}

	static String text(main activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static int icon(main activity) {
		// Reports which drawable resource the record button shows, which tells idle (micro2) from
		// recording (micro2_onair).
		return shadowOf(((ImageButton) activity.findViewById(R.id.boutonRecord)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void launchShowsRecordScreenAndPingsOnce() throws Exception {
		// A local server on port 80 with a 10 s accept timeout receives the setup ping. Launching
		// must send that request, and its first line is checked.
		try (ServerSocket server = new ServerSocket(80)) {
			server.setSoTimeout(10000);
			main activity = Robolectric.setupActivity(main.class);
			try (Socket socket = server.accept()) {
				assertEquals("GET /setup.php?soft=LiveVoiceChanger HTTP/1.1", new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
			}
			assertTrue(activity.findViewById(R.id.boutonRecord).isShown());
			assertEquals("00:20", text(activity, R.id.txtChrono));
			// Each carrier sound must be written out with more data than a 44-byte header.
			for (String name : new String[] { "carrier", "pulse_carrier", "square", "noiseb", "carrier22" }) {
				assertTrue(name, new File(AppPaths.soundDir + name + ".wav").length() > 44);
			}
			assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("chkFirstLaunch", false));
		}
	}

	@Test
	public void launchWarnsWithoutStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Robolectric.setupActivity(main.class);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Warning"));
	}

	@Test
	public void recordTwicePressedKeepsTheTakeAndDiscardDeletesIt() throws Exception {
		short[] signal = tone(5000, 0, 220);
		main activity = Robolectric.setupActivity(main.class);
		startRecording(activity, signal);
		assertEquals(R.drawable.micro2_onair, icon(activity));
		activity.findViewById(R.id.boutonRecord).performClick();
		assertEquals("Recorded!", text(activity, R.id.txtOnAir));
		// The raw file holds exactly the fed samples.
		assertArrayEquals(signal, samples(rawPath(), 0));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The action dialog offers 11 items; item 0 discards the take, which deletes the raw file
		// and resets the countdown.
		assertEquals(11, dialog.getListView().getCount());
		shadowOf(dialog).clickOnItem(0);
		assertFalse(new File(rawPath()).exists());
		assertEquals("00:20", text(activity, R.id.txtChrono));
	}

	@Test
	public void recordNeedsTenMegabytes() {
		// Far fewer free blocks than setUp registers make the space check fail, so pressing record
		// only shows the no-more-disk toast and starts nothing.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 2000, 2000);
		main activity = Robolectric.setupActivity(main.class);
		activity.findViewById(R.id.boutonRecord).performClick();
		assertEquals(activity.getString(R.string.voiceNoMoreDisk), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.micro2, icon(activity));
		assertFalse(new File(rawPath()).exists());
	}

	@Test
	public void countdownBlinksAndStopsAtZero() throws Exception {
		main activity = Robolectric.setupActivity(main.class);
		startRecording(activity, new short[0]);
		Chronometer timer = (Chronometer) activity.findViewById(R.id.monChrono);
		// The tick listener is called by hand after each clock step. Being 2 s into the 20 s
		// countdown shows 00:18, and recording goes on with no dialog.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		timer.getOnChronometerTickListener().onChronometerTick(timer);
		assertEquals("00:18", text(activity, R.id.txtChrono));
		assertEquals("Recording", text(activity, R.id.txtOnAir));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// At the full 20 s the take stops by itself and the action dialog appears, just as after a
		// second press.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(18));
		timer.getOnChronometerTickListener().onChronometerTick(timer);
		assertEquals(R.drawable.micro2, icon(activity));
		assertEquals(11, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
	}

	@Test
	public void menuNewStopsWithoutDialogAndOpensScreens() throws Exception {
		main activity = Robolectric.setupActivity(main.class);
		startRecording(activity, new short[0]);
		// menuNew ends the take without asking what to do with it, and the button is then ready
		// for a new take.
		shadowOf(activity).clickMenuItem(R.id.menuNew);
		assertEquals(R.drawable.micro2, icon(activity));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// the next press starts a new take
		activity.findViewById(R.id.boutonRecord).performClick();
		assertEquals(R.drawable.micro2_onair, icon(activity));
		shadowOf(activity).clickMenuItem(R.id.menuNew);

		// Each of the other menu items starts an activity: the records list, the about screen
		// showing the app name and version, and a view intent for the privacy page.
		shadowOf(activity).clickMenuItem(R.id.menuRecords);
		assertEquals(Records.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.menuAbout);
		aboutcls about = Robolectric.buildActivity(aboutcls.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertTrue(((TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0)).getText().toString().contains("Voice Changer 1.0"));
		shadowOf(activity).clickMenuItem(R.id.menuPrivacy);
		Intent privacy = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertEquals("http://www.appmaker.example/privacy_policy/livevoicechanger.html", privacy.getDataString());
	}

	@Test
	public void destroyReleasesWakeLock() throws Exception {
		ActivityController<main> controller = Robolectric.buildActivity(main.class).setup();
		// A wake lock is held while recording. After a take and the full pause, stop and destroy
		// cycle, neither the first lock nor the latest one may still be held.
		controller.get().findViewById(R.id.boutonRecord).performClick();
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		assertTrue(first.isHeld());
		controller.get().findViewById(R.id.boutonRecord).performClick();
		controller.pause().stop().destroy();
		assertFalse(first.isHeld());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void plainEffectShiftsPitchAndPlays() throws Exception {
		main activity = Robolectric.setupActivity(main.class);
		record(activity, tone(22050, 0, 220));
		// Item 5 raises the 220 Hz take to about 392 Hz, within 10 Hz, and keeps all 22050
		// samples.
		AlertDialog playing = applyEffect(activity, 5);
		assertFalse(activity.progressDialog.isShowing());
		assertEquals("Playing...", shadowOf(playing).getTitle());
		assertEquals(22050, samples(wavs()[0].getPath(), 44).length);
		assertEquals(392, pitch(wavs()[0]), 10);

		// Change Effect: the effect is deleted and the same take gets another one
		click(playing, AlertDialog.BUTTON_NEUTRAL);
		// The neutral button deletes the effect's output, so no WAV remains before item 6, which
		// lowers the same take to about 156 Hz.
		assertEquals(0, wavs().length);
		applyEffect(activity, 6);
		assertEquals(156, pitch(wavs()[0]), 10);
	}

	@Test
	public void vocoderEffectFollowsTheVoice() throws Exception {
		main activity = Robolectric.setupActivity(main.class);
		record(activity, tone(22050, 11025, 220));
		applyEffect(activity, 1);
		// only the vocoder's output stays
		assertEquals(1, wavs().length);
		short[] output = samples(wavs()[0].getPath(), 44);
		assertEquals(22050, output.length);
		// The silent first half must stay exactly silent, while the last part comes out above
		// 10000 even though the input peaks at 8000.
		assertEquals(0, peak(output, 0, 11025));
		assertTrue(peak(output, 16000, 22050) > 10000);
	}

	@Test
	public void playbackNewRecordOrSave() throws Exception {
		main activity = Robolectric.setupActivity(main.class);
		record(activity, tone(4410, 0, 220));
		// The positive button discards everything, so neither a WAV nor the raw take remains.
		click(applyEffect(activity, 3), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, wavs().length);
		assertFalse(new File(rawPath()).exists());

		record(activity, tone(4410, 0, 220));
		// The negative button removes the raw take and opens the save dialog, which must stay open
		// on an empty name and then save mine.wav.
		click(applyEffect(activity, 3), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(new File(rawPath()).exists());
		AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
		click(save, AlertDialog.BUTTON_POSITIVE);
		assertTrue(save.isShowing());
		assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
		((EditText) shadowOf(save).getView()).setText("mine");
		click(save, AlertDialog.BUTTON_POSITIVE);
		assertFalse(save.isShowing());
		assertEquals("mine.wav", wavs()[0].getName());

		// The saved file shows up first in the records list, and tapping it must start playback;
		// the player field is private, so the test reads it by reflection.
		Records records = Robolectric.setupActivity(Records.class);
		ListView list = records.getListView();
		assertEquals("mine.wav", list.getItemAtPosition(0));
		shadowOf(list).performItemClick(0);
		Field player = Records.class.getDeclaredField("player");
		player.setAccessible(true);
		assertTrue(((MediaPlayer) player.get(records)).isPlaying());
	}
}
