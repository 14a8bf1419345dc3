/*
 * Plays this phone's music in response to remote commands, using one MediaPlayer at a time. Every
 * song change goes through playSong. playSong queries MediaStore again, wraps the requested
 * position into the list and replaces the player. mPlayer and mIndex are the state shared between
 * play, pause, next and previous. When a song completes, next is called.
 */
package inno.remotebluetooth.connect.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import inno.remotebluetooth.connect.cons.Const;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the songs that MediaStore lists, one after another, as the remote commands. Next and
 * previous wrap around the list. With no song it answers Const.noSongFound over the link.
 */
public class MusicPlayer {
    private final Context mContext;
    private final BluetoothChatService mChatService;
    private MediaPlayer mPlayer;
    /**
     * Position of the current song in the last queried list. playSong keeps it in range.
     */
    private int mIndex = 0;

    public MusicPlayer(Context context, BluetoothChatService chatService) {
        mContext = context;
        mChatService = chatService;
    }

    /**
     * Resumes the song that was paused, or starts the current one.
     */
    public void play() {
        // A paused player resumes where it stopped. After a failed load mPlayer is null, so play
        // retries the same index.
        if (mPlayer != null) {
            mPlayer.start();
        } else {
            playSong(mIndex);
        }
    }

    public void pause() {
        // pause is only called while playing, so a pause with nothing playing does nothing.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void next() {
        // May pass the list size or -1; playSong wraps either.
        playSong(mIndex + 1);
    }

    public void previous() {
        playSong(mIndex - 1);
    }

    /**
     * Moves the music stream's volume one step, AudioManager.ADJUST_RAISE or ADJUST_LOWER.
     */
    public void adjustVolume(int direction) {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI);
    }

    private void playSong(int index) {
        // The list is queried on every change, so added or removed songs are seen. The index is
        // reduced against the current size.
        List<Uri> songs = listSongs();
        if (songs.isEmpty()) {
            mChatService.write(Const.noSongFound);
            return;
        }
        // Wraps negative and overlong indexes. With 3 songs, -1 gives (-1 + 3) % 3 = 2 and 3 gives
        // (0 + 3) % 3 = 0.
        mIndex = (index % songs.size() + songs.size()) % songs.size();
        if (mPlayer != null) {
            // The old player is released before a new one takes its place, so only one plays at a
            // time.
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mContext, songs.get(mIndex));
            mPlayer.prepare();
            mPlayer.start();
            // On completion the player moves to the next song, and from the last song back to the
            // first.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    next();
                }
            });
        } catch (Exception e) {
            Log.e("MusicPlayer", "cannot play " + songs.get(mIndex), e);
            // Leaves mPlayer null so a later play or next creates a new player.
            mPlayer.release();
            mPlayer = null;
        }
    }

    private List<Uri> listSongs() {
        List<Uri> songs = new ArrayList<Uri>();
        // Only rows marked as music are listed, ordered by title. Only _ID is read to build each
        // content URI.
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.IS_MUSIC + " != 0", null,
                MediaStore.Audio.Media.TITLE);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                songs.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
            }
            cursor.close();
        }
        return songs;
    }
}
