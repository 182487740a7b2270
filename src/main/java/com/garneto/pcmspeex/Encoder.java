/*
 * Encodes one PCM file to a .spx file under VoiceManager.RECORD_ROOT on a worker thread, then
 * posts an ENCODE_OK message; init must be called before run to set the handler.
 */
package com.garneto.pcmspeex;

import android.os.Handler;
import android.os.Message;

import com.garneto.extend.LogUtils;
import com.garneto.manager.VoiceManager;
import com.garneto.other.CommonConst;
import com.garneto.other.FileManager;

public class Encoder implements Runnable {
	private String inPCMFilePath;
	private String outSpeexFilePath;
	private String outSpeexFileName;
	private Handler handler;
	
	public Encoder(String pcm) {
		this.inPCMFilePath = pcm;
		String name = FileManager.getFileName(pcm);
		this.outSpeexFilePath = VoiceManager.RECORD_ROOT + name + ".spx";
		this.outSpeexFileName = name + ".spx";
		LogUtils.d("outspxpath   "+name+"   "+outSpeexFilePath);
	}
	
	public void init(Handler handler) {
		this.handler = handler;
		Speex.init();
	}

	@Override
	public void run() {
		try {
			Speex.encode(inPCMFilePath, outSpeexFilePath);
			Message msg = new Message();
			// Carries the bare file name rather than outSpeexFilePath.
			msg.obj = outSpeexFileName;	
			msg.what = CommonConst.ENCODE_OK;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
