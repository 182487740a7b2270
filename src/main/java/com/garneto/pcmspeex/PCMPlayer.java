/*
 * Streams a raw 16-bit mono 8 kHz PCM file to the speaker through one shared instance. startPlayer
 * stops and releases any current AudioTrack, builds a new one and starts a PlayTask thread that
 * copies the file into it; stopPlayer can end playback from any thread. The audioTrack field is
 * the shared state: startPlayer and stopPlayer change it under the instance lock, and each
 * PlayTask compares it with its own track to tell whether it is still the current playback.
 */
package com.garneto.pcmspeex;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PCMPlayer {
	static PCMPlayer instance;
	
	public static PCMPlayer getInstance() {
		if (instance == null)
			instance = new PCMPlayer();
		return instance;
	}
	
	public final static int SAMPLEBIT = AudioFormat.ENCODING_PCM_16BIT;  //使用单声道， 采样位数为16位
	public final static int FREQUENCY = 8000;		//录音参数
	public final static int CHANNEL = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private volatile AudioTrack audioTrack;
	private int bufSize;
	private volatile boolean isStop;
	private String path;
	
	public void preparePlayer() {
		int bufSize = AudioTrack.getMinBufferSize(
				FREQUENCY, 
				CHANNEL, 
				SAMPLEBIT);
		// The AudioTrack gets the minimum size held by the local variable, while the field keeps
		// double for PlayTask's read buffer: a minimum of 640 bytes would give 1280-byte reads.
		this.bufSize = bufSize *2;
		audioTrack = new AudioTrack(
				AudioManager.STREAM_MUSIC, 
				FREQUENCY, 
				CHANNEL,
				SAMPLEBIT, 
				bufSize,
				AudioTrack.MODE_STREAM);
	}

	public synchronized void startPlayer(String path) {
		this.path = path;
		stopPlayer();
		preparePlayer();
		// Cleared only after the old track is stopped, since stopPlayer sets it to true.
		isStop = false;
		new Thread(new PlayTask()).start();
	}

	public synchronized void stopPlayer() {
		if (audioTrack != null) {
			isStop = true;
			audioTrack.stop();
			audioTrack.release();
			audioTrack = null;
		}
	}
	
	class PlayTask implements Runnable {
		// The track this task plays. stopPlayer clears the field and a later startPlayer replaces
		// it, which ends this task without touching the released or the newer track.
		private final AudioTrack track = audioTrack;

		@Override
		public void run() {
			synchronized (PCMPlayer.this) {
				if (track == audioTrack) {
					track.play();
				}
			}
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(path);
				byte[] buffer = new byte[bufSize];
				// Runs until stopPlayer sets isStop or replaces the track, or the file reaches end of
				// stream.
				while (!isStop && track == audioTrack) {
					int read = fis.read(buffer);
					if(read == -1) {
						isStop = true;
					}
					track.write(buffer, 0, read);
				}
			} catch (FileNotFoundException fnfe) {
				fnfe.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} finally {
				synchronized (PCMPlayer.this) {
					if (track == audioTrack) {
						track.stop();
						isStop = true;
					}
				}
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
