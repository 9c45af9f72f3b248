/*
 * Records 16-bit mono microphone audio at 22050 Hz into a file as raw little-endian PCM with no
 * header, on a thread of its own. start opens the microphone and the file and launches the loop,
 * and stop ends the loop. In between, read gives the peak of the last block.
 */
package com.dralatro.livevoicechanger.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

public class Recorder implements Runnable {

	private static final int RATE = 22050;

	private String path;
	private AudioRecord audioRecord;
	private FileOutputStream out;
	private Thread thread;
	private volatile boolean running;
	private volatile int level;

	public Recorder(String path, Context context) {
		this.path = path;
	}

	public void start() throws IOException {
		int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// The buffer is at least 4096 bytes, even when the platform's minimum is smaller.
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 4096));
		out = new FileOutputStream(path);
		// running is set before the thread starts, so the loop is entered at once.
		running = true;
		audioRecord.startRecording();
		thread = new Thread(this);
		thread.start();
	}

	public void run() {
		short[] buffer = new short[1024];
		byte[] bytes = new byte[2048];
		try {
			while (running) {
				int count = audioRecord.read(buffer, 0, buffer.length);
				int peak = 0;
				for (int k = 0; k < count; k++) {
					// The low byte comes first: 0x1234 is written as 0x34 then 0x12.
					bytes[2 * k] = (byte) buffer[k];
					bytes[2 * k + 1] = (byte) (buffer[k] >> 8);
					peak = Math.max(peak, Math.abs(buffer[k]));
				}
				if (count > 0) {
					out.write(bytes, 0, 2 * count);
					// Math.abs of -32768 gives 32768, which this caps to 32767.
					level = Math.min(peak, 32767);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Peak level (0-32767) of the latest block read
	public int read() {
		return level;
	}

	public void stop() throws IOException {
		running = false;
		try {
			// Joining first makes sure the loop has finished before the recorder is released and
			// the file is closed.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		audioRecord.stop();
		audioRecord.release();
		out.close();
	}
}
