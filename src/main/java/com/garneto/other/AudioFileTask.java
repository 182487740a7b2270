/*
 * Runnable whose run method returns at once without doing any work.
 */
package com.garneto.other;

public class AudioFileTask implements Runnable {

	@Override
	public void run() {
	}

}
