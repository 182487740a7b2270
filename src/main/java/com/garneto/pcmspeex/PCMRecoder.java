/*
 * Records 16 kHz mono 16-bit microphone audio on a background thread into a .pcm file, converts it
 * to .wav with Speex.Pcm2Wav, and reports to a Handler. startRecord stops any earlier recorder,
 * builds a new AudioRecord, then starts a RecorderTask that captures the current recorder and
 * paths. readInput writes each read chunk to the file and passes it to calculateVolume, which
 * posts a level from 0 to 3 at most once per 100 ms. When the loop ends, the task stops its
 * recorder if it is still current, closes and converts the file, and sends AFTER_RECORD_PCM with
 * both paths and whole seconds if willRecognize is set.
 */
package com.garneto.pcmspeex;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garneto.manager.VoiceManager;
import com.garneto.other.CommonConst;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PCMRecoder {

	// 录音信息
	private static final int FREQUENCY = 16000;
	private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	// 录音用到的变量
	private int bufSize;
	private volatile boolean isRecording = false;
	private volatile AudioRecord recordInstance;

	// 单例
	static PCMRecoder instance = null;
	private Handler handler = null;

	// 录音文件的保存
	private String pcmPath;
	private String wavPath;
	private boolean willRecognize;

	private long lastVolumeUpdateTime = 0;

	public PCMRecoder(Handler handler) {
		this.handler = handler;
	}

	/**
	 * The handler is used only when the instance is first created; later calls return the same
	 * recorder with its original handler.
	 */
	public static PCMRecoder getInstance(Handler handler) {
		if (null == instance) {
			instance = new PCMRecoder(handler);
		}
		return instance;
	}

	/**
	 * 
	 * @param willRecognize
	 *            是否要识别
	 */
	public synchronized void stopRecord(boolean willRecognize) {

		// The running task reads this flag only after its loop ends, so stopRecord(false)
		// suppresses the AFTER_RECORD_PCM message for the current recording.
		this.willRecognize = willRecognize;
		stopRecord();

	}

	public synchronized void stopRecord() {

		// A null or uninitialized recorder is not stopped, but isRecording is still cleared so the
		// read loop exits at its next check.
		if (null != recordInstance && recordInstance.getState() == AudioRecord.STATE_INITIALIZED) {
			recordInstance.stop();
			recordInstance.release();
		}
		isRecording = false;

	}

	// 准备录音
	public void prepareRecord() {

		int bufferSize = AudioRecord.getMinBufferSize(FREQUENCY, AudioFormat.CHANNEL_IN_MONO, ENCODING);
		// The same size serves as the AudioRecord buffer and as the chunk size of every read.
		bufSize = bufferSize + 100;

		recordInstance = new AudioRecord(MediaRecorder.AudioSource.MIC, FREQUENCY, AudioFormat.CHANNEL_IN_MONO,
				ENCODING, bufSize);

	}

	// 开始录音
	public synchronized void startRecord(String newName) {

		// 文件创建过程
		pcmPath = VoiceManager.RECORD_ROOT + newName + ".pcm";
		wavPath = VoiceManager.RECORD_ROOT + newName + ".wav";

		// Stopping first releases any earlier recorder and ends its read loop, and it sets
		// willRecognize to true, so that recording still reports AFTER_RECORD_PCM when it finishes.
		stopRecord(true);
		prepareRecord();

		isRecording = true;
		new Thread(new RecorderTask()).start();

	}

	class RecorderTask implements Runnable {
		// This task's recorder and files. A later startRecord replaces the fields, which ends this
		// task's loop while it keeps its own files.
		private final AudioRecord recorder = recordInstance;
		private final String pcm = pcmPath;
		private final String wav = wavPath;

		@Override
		public void run() {

			try {
				recorder.startRecording();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				return;
			}
			readInput(recorder, pcm, wav);

		}

	}

	private void readInput(AudioRecord recorder, String pcmPath, String wavPath) {
		long beginTime = System.currentTimeMillis();
		byte[] tempBuffer = new byte[bufSize];
		int bufferRead = 0;
		// 读取流
		FileOutputStream fos = null;
		try {
			File file = new File(VoiceManager.RECORD_ROOT);
			if (!file.exists()) {
				file.mkdirs();
			}

			fos = new FileOutputStream(pcmPath);

			// Ends when stopRecord clears isRecording or when a later startRecord replaces
			// recordInstance.
			while (isRecording && recorder == recordInstance) {
				bufferRead = recorder.read(tempBuffer, 0, bufSize);
				if (bufferRead > 0) {
					fos.write(tempBuffer, 0, bufferRead);
					calculateVolume(tempBuffer, bufferRead);
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// This task's microphone is released here on every path, including exceptions. A
			// newer recorder is left to its own task.
			synchronized (this) {
				// This lock is the recorder object's monitor, the same one the synchronized
				// methods use, so the check and the stop cannot interleave with a new start.
				if (recorder == recordInstance) {
					stopRecord();
				}
			}

			if (null != fos) {
				try {
					fos.flush();
					fos.close();
					// Runs only if the .pcm stream was opened; the message below is still sent if
					// the conversion throws.
					Speex.Pcm2Wav(pcmPath, wavPath);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// 录音结束
					if (willRecognize) {
						// The millisecond difference is divided as a long before floor, so 2750 ms
						// gives 2.
						int second = (int) Math.floor((System.currentTimeMillis() - beginTime) / 1000);
						Message msg = new Message();
						msg.what = CommonConst.AFTER_RECORD_PCM;
						Bundle data = new Bundle();
						data.putString("wavpath", wavPath);
						data.putString("pcmpath", pcmPath);
						data.putInt("recordtime", second);
						msg.setData(data);
						handler.sendMessage(msg);
					}

				}
			}
		}
	}

	public void calculateVolume(byte[] tempBuffer, int bufferRead) {
		// 计算振幅大小，每100毫秒最多通知一次
		long curTime = System.currentTimeMillis();
		if (curTime - lastVolumeUpdateTime >= 100) {
			double sum = 0;
			// Counts bufferRead / 2 samples, so an odd trailing byte is skipped.
			for (int i = 0; i < bufferRead / 2; i++) {
				// A sample is 16-bit little-endian: the odd byte is the high part.
				sum += Math.abs((tempBuffer[2 * i + 1] << 8) | (tempBuffer[2 * i] & 0xff));
			}
			// 数据和除以数据总长度，开方后得到音量大小。
			double amplitude = sum / bufferRead;
			// The sum was divided by the byte count, which is twice the sample count: if every
			// sample is 800, amplitude is 400 and volume is 20, giving level 0; samples of 1800
			// give 30 and level 1.
			double volume = Math.sqrt(Math.abs(amplitude));
			// Silence gives volume 0, which matches no branch and keeps level 0.
			int level = 0;
			if (volume > 0 && volume <= 20) {
				level = 0;
			} else if (volume > 20 && volume <= 30) {
				level = 1;
			} else if (volume > 30 && volume <= 40) {
				level = 2;
			} else if (volume > 40) {
				level = 3;
			}

			Message msg = new Message();
			msg.what = CommonConst.VOICE_INPUT_VOLUME;
			msg.arg1 = level;
			handler.sendMessage(msg);
			// Updated only when a message is sent, so the 100 ms window starts from the last
			// report.
			lastVolumeUpdateTime = curTime;
			return;
		}

	}
}
