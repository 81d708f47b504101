/*
 * Wraps a MIDP media Player built from a bundled resource, with the content type taken from the
 * file extension. The player is created once, in the constructor. play and stop do nothing when it
 * is null, and play also does nothing while GameUtil.musicEnabled is false.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
    private Player player;
    private String mimeType;

    public MusicPlayer(final String fileName) {
        this.mimeType = "";
        this.player = this.createPlayer(fileName, -1);
    }

    private Player createPlayer(final String fileName, final int loops) {
        Player newPlayer = null;
        // The type is all the text after the first dot, so "a.b.mid" yields "b.mid" and is not
        // mapped. Only mid, wav and mp3 become MIME types; other extensions pass through
        // unchanged, and a name with no dot keeps the empty type.
        final int dot = fileName.indexOf(".");
        if (dot >= 0) {
            this.mimeType = fileName.substring(dot + 1, fileName.length());
            if (this.mimeType.equals("mid")) {
                this.mimeType = "audio/midi";
            }
            else if (this.mimeType.equals("wav")) {
                this.mimeType = "audio/x-wav";
            }
            else if (this.mimeType.equals("mp3")) {
                this.mimeType = "audio/mpeg";
            }
        }
        try {
            // The name is appended with no separator, so "/theme.mid" reads "/music/theme.mid".
            final ByteArrayInputStream in = new ByteArrayInputStream(GameUtil.loadResource("/music" + fileName));
            newPlayer = Manager.createPlayer(in, this.mimeType);
            newPlayer.realize();
            // MIDI loops forever (-1); WAV and MP3 are then set to play once.
            newPlayer.setLoopCount(-1);
            if (this.mimeType.equals("audio/x-wav") || this.mimeType.equals("audio/mpeg")) {
            	newPlayer.setLoopCount(1);
            }
            ((VolumeControl)newPlayer.getControl("VolumeControl")).setLevel(GameUtil.volume);
            in.close();
        }
        catch (Exception ex) {
            // A failure is only printed. The result is null if it came before createPlayer
            // returned, otherwise the player as far as it got configured.
            ex.printStackTrace();
        }
        return newPlayer;
    }

    public final void play() {
        if (!GameUtil.musicEnabled) {
            return;
        }
        if (this.player == null) {
            return;
        }
        try {
            this.player.start();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void stop() {
        if (this.player == null) {
            return;
        }
        try {
            if (DeviceInfo.isModel("V8")) {
                this.player.deallocate();
            }
            this.player.stop();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
