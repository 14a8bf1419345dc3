/*
 * These tests cover music control in both directions. As the player, the app reads command lines
 * from the peer and plays, pauses, skips and changes volume over songs it lists from the media
 * store. As the remote, it writes one command line per button tap. With no songs, it answers the
 * peer and shows the peer's answer as a toast.
 */
package inno.remotebluetooth.connect.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import inno.remotebluetooth.connect.R;
import inno.remotebluetooth.connect.cons.Const;

import java.util.ArrayList;
import java.util.List;

public class MusicTest extends PeerPhone {
    /**
     * Filled by the create listener that the first test sets. player() is the newest entry and
     * throws if none has been made yet, so untilPlaying checks for an empty list first.
     */
    final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    MediaPlayer player() {
        return players.get(players.size() - 1);
    }

    /** The song of that id is what the last player made plays. */
    void untilPlaying(long id) throws Exception {
        // The three inserted songs are expected to get ids 1, 2 and 3 in insertion order.
        Uri song = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        until(() -> !players.isEmpty() && song.equals(shadowOf(player()).getSourceUri()) && player().isPlaying());
    }

    @Test
    public void playsPausesSkipsAndSetsTheVolumeOfTheListedSongs() throws Exception {
        for (int i = 1; i <= 3; i++) {
            ContentValues song = new ContentValues();
            song.put(MediaStore.Audio.Media.TITLE, "Song " + i);
            song.put(MediaStore.Audio.Media.IS_MUSIC, 1);
            Uri uri = activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
            // Registers a 60000 ms track with no preparation delay for each song's data source, so
            // the shadow player can prepare it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // Set before the link, so every player made by a command is recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        BluetoothSocket socket = connectIn();

        send(socket, "PlaySongs\n");
        untilPlaying(1);
        MediaPlayer first = player();
        send(socket, "PauseSongs\n");
        until(() -> !first.isPlaying());
        send(socket, "PlaySongs\n");
        // Play after pause must resume the same player, not create another one.
        until(first::isPlaying);
        send(socket, "NextSong\n");
        untilPlaying(2);
        // Both lines come in one write, and each must be handled; from song 2 the test expects
        // song 3 to end up playing.
        send(socket, "SongsPlay\nSongsPlay\n");
        untilPlaying(3);

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Starting from 5, one up line gives 6 and two down lines give 4, so each line moves
        // exactly one step.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        send(socket, "VolumeUpSongs\n");
        until(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 6);
        send(socket, "VolumeDownSongs\nVolumeDownSongs\n");
        until(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 4);
    }

    @Test
    public void remoteSendsTheMusicCommands() throws Exception {
        // Const.mPause is static and outlives a test, so it is set here. The expected string pins
        // how play toggles from this state, including the PauseSongs sent after the forward tap.
        Const.mPause = true;
        BluetoothSocket socket = connectIn();
        for (int id : new int[]{R.id.mImg_songs, R.id.Img_play, R.id.Img_play, R.id.Img_forward, R.id.Img_play,
                R.id.Img_backward, R.id.Img_volume_up, R.id.Img_volume_down}) {
            activity.findViewById(id).performClick();
        }
        // received drains everything written so far, so this also proves nothing else was sent.
        assertEquals("recreate\nPlaySongs\nPauseSongs\nNextSong\nPauseSongs\nSongsPlay\nVolumeUpSongs\nVolumeDownSongs\n",
                received(socket));
    }

    @Test
    public void noSongsIsAnsweredAndShownAsAToast() throws Exception {
        // No songs are inserted in this test, so the listing is empty.
        BluetoothSocket socket = connectIn();
        send(socket, "PlaySongs\n");
        until(() -> received(socket).equals("No Songs Found\n"));

        // The same line coming from the peer is shown as a toast without its newline.
        send(socket, "No Songs Found\n");
        until(() -> "No Songs Found".equals(ShadowToast.getTextOfLatestToast()));
    }
}
