/*
 * Decodes one Speex file on a worker thread: Speex output goes to a .pcm file, that is converted
 * to a .wav file, and the .wav path is posted to the handler. init must run first, since it sets
 * the handler and initializes Speex.
 */
package com.garneto.pcmspeex;

import android.os.Handler;
import android.os.Message;

import com.garneto.manager.VoiceManager;
import com.garneto.other.FileManager;

public class Decoder implements Runnable {
	private String inSpeexPath;			//待解码的文件路径
	private String outPCMPath;
	private String outWavPath;
	private Handler handler;
	
	public Decoder(String fileName) {
		this.inSpeexPath = fileName;
		String shortFileName = FileManager.getFileName(fileName);
		this.outPCMPath = VoiceManager.RECORD_ROOT + shortFileName +".pcm";
		this.outWavPath = VoiceManager.RECORD_ROOT + shortFileName +".wav";
	}
	
	public void init(Handler h) {
		Speex.init();
		this.handler = h;
	}

	@Override
	public void run() {
		try {
			Speex.decode(inSpeexPath, outPCMPath);
			Speex.Pcm2Wav(outPCMPath, outWavPath);
			Message msg = new Message();
			msg.obj = outWavPath;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
