/*
 * Robolectric tests of the voice path. A recording, fed a looping tone through ShadowAudioRecord,
 * is started, stopped, restarted or cancelled through JNIManager. The tests then check the .pcm,
 * .wav and .spx files in VoiceManager.RECORD_ROOT and the asyncLuaUpload line recorded by
 * ShadowJNIManager. Recording and playback run on other threads, so the tests sleep in real time
 * and poll in bounded loops before asserting.
 */
package tw.com.soltadex.sh.android.gamebar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garneto.manager.JNIManager;
import com.garneto.manager.VoiceManager;
import com.garneto.pcmspeex.Decoder;
import com.garneto.pcmspeex.Encoder;
import com.garneto.pcmspeex.PCMPlayer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VoiceTest extends GameTestBase {

    /** A 440 Hz tone, 16-bit little-endian, at 16 kHz. */
    private static byte[] tone(int samples) {
        // Each sample takes two bytes and peaks at 8000. For example, tone(16000) is one second of
        // audio, 32000 bytes.
        ByteBuffer buf = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) {
            buf.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0)));
        }
        return buf.array();
    }

    /**
     * Reads 16-bit samples from offset to the end and skips a trailing odd byte. With no whole
     * sample the result is 0/0, which is NaN. For tone() the value is about 8000/√2 ≈ 5657.
     */
    private static double rms(byte[] pcm, int offset) {
        ByteBuffer buf = ByteBuffer.wrap(pcm, offset, pcm.length - offset).order(ByteOrder.LITTLE_ENDIAN);
        double sum = 0;
        int n = 0;
        for (; buf.remaining() >= 2; n++) {
            double s = buf.getShort();
            sum += s * s;
        }
        return Math.sqrt(sum / n);
    }

    /**
     * Polls up to 500 times, 10 ms apart (about 5 s), with idle() each time. On timeout it returns
     * quietly and leaves the failure to the assertion that follows.
     */
    private void waitFor(String call) throws InterruptedException {
        for (int i = 0; i < 500 && !ShadowJNIManager.calls.contains(call); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** Feeds the microphone with the tone, in real time. */
    private static void microphone() {
        final byte[] tone = tone(16000);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int position;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // Sleeping size/32000 seconds paces reads at the tone's real-time rate of
                    // 32000 bytes a second, so a 3200-byte read takes 100 ms. An interrupted read
                    // returns no bytes.
                    Thread.sleep(size * 1000L / 32000);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++, position++) {
                    data[offset + i] = tone[position % tone.length];
                }
                return size;
            }
        });
    }

    /** Launches the game, which then records the microphone for the given time. */
    private void startRecording(String name, long millis) throws InterruptedException {
        launch();
        microphone();
        JNIManager.requestVoiceStart(4, name);
        idle();
        Thread.sleep(millis);
    }

    @After
    public void clearMicrophone() {
        // The source is set through a static method, so it is removed here to keep the tone from
        // feeding later tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordingIsEncodedAndHandedToTheGameForUpload() throws Exception {
        startRecording("abc", 400);
        JNIManager.requestVoiceStop();
        idle();
        waitFor("asyncLuaUpload abc.spx");

        assertTrue(ShadowJNIManager.calls.contains("asyncLuaUpload abc.spx"));
        assertTrue(ShadowJNIManager.calls.contains("setVoiceVolume 3"));
        File pcm = new File(VoiceManager.RECORD_ROOT, "abc.pcm");
        // 3200 bytes is only 100 ms at 32000 bytes a second, well under the 400 ms recorded. The
        // .wav must be exactly the .pcm length plus a 44-byte header.
        assertTrue(pcm.length() > 3200);
        assertEquals(pcm.length() + 44, new File(VoiceManager.RECORD_ROOT, "abc.wav").length());
        assertTrue(new File(VoiceManager.RECORD_ROOT, "abc.spx").length() > 0);
    }

    @Test
    public void recordingStartedOverAnotherUploadsBoth() throws Exception {
        startRecording("one", 300);
        // "two" starts while "one" is still recording, and both must still end up uploaded.
        JNIManager.requestVoiceStart(4, "two");
        idle();
        Thread.sleep(300);
        JNIManager.requestVoiceStop();
        idle();
        waitFor("asyncLuaUpload one.spx");
        waitFor("asyncLuaUpload two.spx");

        assertTrue(ShadowJNIManager.calls.contains("asyncLuaUpload one.spx"));
        assertTrue(ShadowJNIManager.calls.contains("asyncLuaUpload two.spx"));
    }

    @Test
    public void cancelledRecordingIsNotUploaded() throws Exception {
        startRecording("gone", 200);
        JNIManager.requestVoiceCancel();
        idle();
        File wav = new File(VoiceManager.RECORD_ROOT, "gone.wav");
        // Waits up to about 5 s for the .wav, then another 300 ms with idle(), so any upload would
        // already be recorded before the checks that none happened.
        for (int i = 0; i < 500 && !wav.exists(); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        idle();

        assertTrue(wav.exists());
        assertFalse(ShadowJNIManager.calls.stream().anyMatch(c -> c.startsWith("asyncLuaUpload")));
        assertFalse(new File(VoiceManager.RECORD_ROOT, "gone.spx").exists());
    }

    @Test
    public void decoderTurnsSpeexBackIntoPcmAndWav() throws Exception {
        File dir = Files.createTempDirectory("voice").toFile();
        // RECORD_ROOT is static, so this also changes where later tests write their files.
        VoiceManager.RECORD_ROOT = dir + "/";
        // 16100 samples, 32200 bytes, which is not a whole second. The later bound lets the
        // decoded output be up to 639 bytes longer than this.
        byte[] original = tone(16000 + 100);
        File pcm = new File(dir, "msg.pcm");
        Files.write(pcm.toPath(), original);
        final List<Message> posted = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain makes a copy because Android recycles the message handed to
                // handleMessage once that method returns.
                posted.add(Message.obtain(msg));
            }
        };
        Encoder encoder = new Encoder(pcm.getPath());
        encoder.init(handler);
        encoder.run();
        File spx = new File(dir, "msg.spx");
        // Must be non-empty and under a quarter of the PCM size, which here means under 8050
        // bytes.
        assertTrue(spx.length() > 0 && spx.length() < original.length / 4);

        // The decoder writes into out/, so its msg.pcm does not overwrite the input file of the
        // same name.
        VoiceManager.RECORD_ROOT = dir + "/out/";
        new File(dir, "out").mkdir();
        Decoder decoder = new Decoder(spx.getPath());
        decoder.init(handler);
        decoder.run();
        idle();

        byte[] decoded = Files.readAllBytes(new File(dir, "out/msg.pcm").toPath());
        assertTrue(decoded.length >= original.length && decoded.length < original.length + 640);
        // Speex is lossy, so samples are not compared; only the overall level must stay within a
        // factor of two.
        double ratio = rms(decoded, 0) / rms(original, 0);
        assertTrue("rms ratio " + ratio, ratio > 0.5 && ratio < 2);

        String wavPath = dir + "/out/msg.wav";
        assertEquals(wavPath, posted.get(1).obj);
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(wavPath).toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // This is the standard 44-byte RIFF header. It holds the file size minus 8 at offset 4,
        // format 1 (PCM) at 20, one channel, 16000 Hz, and a byte rate of 16000 × 2 = 32000. It
        // then holds 16 bits per sample and the data size at 40. For example, 32640 decoded bytes
        // give a 32684-byte file with 32676 at offset 4.
        assertEquals(44 + decoded.length, wav.capacity());
        assertEquals("RIFF", new String(wav.array(), 0, 4, "US-ASCII"));
        assertEquals(36 + decoded.length, wav.getInt(4));
        assertEquals("WAVEfmt ", new String(wav.array(), 8, 8, "US-ASCII"));
        assertEquals(1, wav.getShort(20));
        assertEquals(1, wav.getShort(22));
        assertEquals(16000, wav.getInt(24));
        assertEquals(32000, wav.getInt(28));
        assertEquals(16, wav.getShort(34));
        assertEquals("data", new String(wav.array(), 36, 4, "US-ASCII"));
        assertEquals(decoded.length, wav.getInt(40));
    }

    private static File pcmFile(byte[] pcm) throws Exception {
        File file = File.createTempFile("play", ".pcm");
        Files.write(file.toPath(), pcm);
        return file;
    }

    /**
     * Returns the bytes written so far to the track-th AudioTrack, counting tracks in the order
     * they first wrote, or 0 if that track has not written yet. It locks the map because the
     * listener fills it from the player's thread.
     */
    private static int played(Map<Object, ByteArrayOutputStream> tracks, int track) {
        synchronized (tracks) {
            return tracks.size() > track ? new ArrayList<>(tracks.values()).get(track).size() : 0;
        }
    }

    private static void waitFor(Map<Object, ByteArrayOutputStream> tracks, int track, int bytes) throws InterruptedException {
        for (int i = 0; i < 300 && played(tracks, track) < bytes; i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void playerPlaysTheNewestFileAndStopsCleanly() throws Exception {
        final Map<Object, ByteArrayOutputStream> tracks = new LinkedHashMap<>();
        // Each write is stored per AudioTrack and then held for 20 ms, so the long file takes many
        // writes and is still playing when the next file starts.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (tracks) {
                tracks.computeIfAbsent(track, t -> new ByteArrayOutputStream()).write(data, 0, data.length);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        final List<Throwable> crashes = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from player threads are collected instead of ending the run, and the
        // previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            File longFile = pcmFile(tone(80000));
            byte[] second = tone(4000);
            PCMPlayer player = PCMPlayer.getInstance();
            player.startPlayer(longFile.getPath());
            waitFor(tracks, 0, 1);
            player.startPlayer(pcmFile(second).getPath());
            waitFor(tracks, 1, second.length);
            // Starting a file while another plays must open a new track. Track 1 must hold exactly
            // the second file's bytes, and the extra 100 ms shows that no more of the long file
            // reaches it.
            Thread.sleep(100);
            synchronized (tracks) {
                assertArrayEquals(second, new ArrayList<>(tracks.values()).get(1).toByteArray());
            }

            player.startPlayer(longFile.getPath());
            waitFor(tracks, 2, 1);
            // A repeated stopPlayer must be harmless, and no player thread may throw.
            player.stopPlayer();
            player.stopPlayer();
            Thread.sleep(100);
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
