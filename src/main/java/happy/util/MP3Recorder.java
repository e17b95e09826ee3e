package happy.util;

import android.media.MediaRecorder;

/**
 * Records from the microphone with MediaRecorder into the named file (AAC in an MPEG-4
 * container, mono, at the given sampling rate), and reports the input level while recording.
 */
public class MP3Recorder {

	/** Peak amplitude (0..32767) that makes one level step. */
	private static final int LEVEL_STEP = 2048;

	private final String path;
	private final int sampleRate;
	private MediaRecorder recorder;

	public MP3Recorder(String path, int sampleRate) {
		this.path = path;
		this.sampleRate = sampleRate;
	}

	/** Starts recording into file (the constructor's path when null); a failure is logged. */
	public void start(String file) {
		stop();
		MediaRecorder r = new MediaRecorder();
		try {
			r.setAudioSource(MediaRecorder.AudioSource.MIC);
			r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			r.setAudioChannels(1);
			r.setAudioSamplingRate(sampleRate);
			r.setOutputFile(file != null ? file : path);
			r.prepare();
			r.start();
			recorder = r;
		} catch (Exception e) {
			Logger.error("MP3Recorder", "cannot record to " + file + ": " + e);
			r.release();
		}
	}

	/** Ends the recording and closes the file; nothing happens when not recording. */
	public void stop() {
		MediaRecorder r = recorder;
		recorder = null;
		if (r != null) {
			try {
				r.stop();
			} catch (RuntimeException e) {
				// stop() throws when nothing was captured; the file is then unusable anyway.
				Logger.warn("MP3Recorder", "stopped without audio: " + e);
			}
			r.release();
		}
	}

	/**
	 * The input level since the last call, 0 (silence) to 15 (full scale), or -1 when not
	 * recording.
	 */
	public int getAmplitude() {
		MediaRecorder r = recorder;
		if (r == null) {
			return -1;
		}
		try {
			return r.getMaxAmplitude() / LEVEL_STEP;
		} catch (RuntimeException e) {
			return -1;
		}
	}

	public int getVolume() {
		return getAmplitude();
	}
}
