/*
 * Gives the Java sound system a mixer whose lines drop every sample, so MIDI playback can run
 * without a sound device.
 */
package unnamed;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for a sound device, on machines that have none: its one line takes the sound and drops
 * it, as slowly as a real one plays it, so that the MIDI player can start. The tests build it in;
 * the README puts it on the start command's classpath.
 */
public final class SilentSound extends MixerProvider {

	static final Mixer.Info INFO = new Mixer.Info("silent", "tests", "drops all sound", "1") {
	};

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] {INFO};
	}

	public Mixer getMixer(Mixer.Info info) {
		// The info argument is ignored here; a MixerProvider is expected to throw
		// IllegalArgumentException for an info it does not list.
		return new Card();
	}

	static final class Card implements Mixer, SourceDataLine {
		private AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
		private boolean open;
		private boolean running;
		private final Line.Info lineInfo = new Line.Info(SourceDataLine.class);

		public Mixer.Info getMixerInfo() {
			return INFO;
		}

		public Line.Info[] getSourceLineInfo() {
			return new Line.Info[] {lineInfo};
		}

		public Line.Info[] getTargetLineInfo() {
			return new Line.Info[0];
		}

		public Line.Info[] getSourceLineInfo(Line.Info info) {
			return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
		}

		public Line.Info[] getTargetLineInfo(Line.Info info) {
			return new Line.Info[0];
		}

		public boolean isLineSupported(Line.Info info) {
			return info.getLineClass().isAssignableFrom(SourceDataLine.class);
		}

		public Line getLine(Line.Info info) {
			return new Card();
		}

		public int getMaxLines(Line.Info info) {
			return AudioSystem.NOT_SPECIFIED;
		}

		public Line[] getSourceLines() {
			return new Line[0];
		}

		public Line[] getTargetLines() {
			return new Line[0];
		}

		public void synchronize(Line[] lines, boolean maintainSync) {
		}

		public void unsynchronize(Line[] lines) {
		}

		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
			return false;
		}

		public Line.Info getLineInfo() {
			return lineInfo;
		}

		public void open() {
			open = true;
		}

		public void open(AudioFormat format) {
			this.format = format;
			open = true;
		}

		public void open(AudioFormat format, int bufferSize) {
			open(format);
		}

		public void close() {
			open = false;
		}

		public boolean isOpen() {
			return open;
		}

		public Control[] getControls() {
			return new Control[0];
		}

		public boolean isControlSupported(Control.Type control) {
			return false;
		}

		public Control getControl(Control.Type control) {
			throw new IllegalArgumentException(control.toString());
		}

		public void addLineListener(LineListener listener) {
		}

		public void removeLineListener(LineListener listener) {
		}

		/** waits as long as the bytes would take to play */
		public int write(byte[] data, int offset, int length) {
			try {
				Thread.sleep((long) (length * 1000L / (format.getFrameSize() * format.getFrameRate())));
			} catch (InterruptedException ex) {
			}
			return length;
		}

		public void drain() {
		}

		public void flush() {
		}

		public void start() {
			running = true;
		}

		public void stop() {
			running = false;
		}

		public boolean isRunning() {
			return running;
		}

		public boolean isActive() {
			return running;
		}

		public AudioFormat getFormat() {
			return format;
		}

		public int getBufferSize() {
			return 4096;
		}

		public int available() {
			return 4096;
		}

		public int getFramePosition() {
			// Always 0, unlike a real line, whose position moves on as it plays.
			return 0;
		}

		public long getLongFramePosition() {
			return 0;
		}

		public long getMicrosecondPosition() {
			return 0;
		}

		public float getLevel() {
			return 0;
		}
	}
}
