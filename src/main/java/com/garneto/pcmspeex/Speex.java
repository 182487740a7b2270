package com.garneto.pcmspeex;

import org.gagravarr.ogg.OggFile;
import org.gagravarr.speex.SpeexAudioData;
import org.gagravarr.speex.SpeexFile;
import org.xiph.speex.OggSpeexWriter;
import org.xiph.speex.PcmWaveWriter;
import org.xiph.speex.SpeexDecoder;
import org.xiph.speex.SpeexEncoder;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Speex voice codec for the chat's recordings: raw 16 kHz mono 16-bit PCM to an Ogg Speex file
 * and back, and raw PCM to WAV. The codec work is done by the pure-Java org.xiph.speex classes.
 */
public class Speex {
	public static final int SAMPLE_RATE = 16000;
	public static final int CHANNELS = 1;
	/** Wideband, the Speex mode for 16 kHz. */
	private static final int MODE = 1;
	private static final int QUALITY = 8;

	private static SpeexEncoder encoder;
	private static SpeexDecoder decoder;

	/**
	 * Makes a fresh encoder and decoder; call before encode or decode.
	 */
	public static synchronized void init() {
		encoder = new SpeexEncoder();
		encoder.init(MODE, QUALITY, SAMPLE_RATE, CHANNELS);
		decoder = new SpeexDecoder();
		decoder.init(MODE, SAMPLE_RATE, CHANNELS, false);
	}

	/**
	 * One Speex frame a packet; the last frame is padded with silence.
	 */
	public static synchronized void encode(String pcmPath, String spxPath) throws IOException {
		int frameBytes = 2 * CHANNELS * encoder.getFrameSize();
		byte[] frame = new byte[frameBytes];
		byte[] packet = new byte[frameBytes];
		InputStream in = new FileInputStream(pcmPath);
		OggSpeexWriter writer = new OggSpeexWriter(MODE, SAMPLE_RATE, CHANNELS, 1, false);
		try {
			writer.open(spxPath);
			writer.writeHeader("Encoded with: " + SpeexEncoder.VERSION);
			int read;
			while ((read = readFrame(in, frame)) > 0) {
				Arrays.fill(frame, read, frameBytes, (byte) 0);
				encoder.processData(frame, 0, frameBytes);
				writer.writePacket(packet, 0, encoder.getProcessedData(packet, 0));
			}
		} finally {
			in.close();
			writer.close();
		}
	}

	public static synchronized void decode(String spxPath, String pcmPath) throws IOException {
		SpeexFile spx = new SpeexFile(new OggFile(new FileInputStream(spxPath)));
		FileOutputStream out = new FileOutputStream(pcmPath);
		byte[] pcm = new byte[2 * CHANNELS * SAMPLE_RATE];
		try {
			SpeexAudioData data;
			while ((data = spx.getNextAudioPacket()) != null) {
				byte[] packet = data.getData();
				decoder.processData(packet, 0, packet.length);
				out.write(pcm, 0, decoder.getProcessedData(pcm, 0));
			}
		} finally {
			spx.close();
			out.close();
		}
	}

	/**
	 * Writes the PCM file behind a RIFF/WAVE header of 16 kHz mono 16-bit.
	 */
	public static void Pcm2Wav(String pcmPath, String wavPath) throws IOException {
		InputStream in = new FileInputStream(pcmPath);
		PcmWaveWriter writer = new PcmWaveWriter(SAMPLE_RATE, CHANNELS);
		byte[] buf = new byte[4096];
		try {
			writer.open(wavPath);
			writer.writeHeader(null);
			int read;
			while ((read = in.read(buf)) > 0) {
				writer.writePacket(buf, 0, read);
			}
		} finally {
			in.close();
			writer.close();
		}
	}

	private static int readFrame(InputStream in, byte[] frame) throws IOException {
		int total = 0;
		int read;
		while (total < frame.length && (read = in.read(frame, total, frame.length - total)) > 0) {
			total += read;
		}
		return total;
	}
}
