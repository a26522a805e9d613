/*
 * Plays a queue of audio assets one after another through a single MediaPlayer, reading each asset
 * from the "Resources/Audios.bundle/" folder of the app's assets. Callers build the queue with
 * BeginAddPlayItem, then AddPlayItem once per track, then EndAddPlayItem, and then call
 * StartPlayMediaPlaer. Each track's end comes back through onCompletion, which either replays the
 * track or moves the index on and starts the next one. The queue, the index and the player are
 * shared state, and Stop clears all three.
 */
package com.melrovel.framework;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaPlayerWrapper implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener
{
private MediaPlayer mediaPlayer;
private String currentMediaName;

/**
 * Queue in play order; onCompletion increments each entry's m_iLoopCnt in place as the entry
 * finishes.
 */
private List<MediaSource> m_vkMediaSourceArray;
/**
 * Index of the entry now playing; once it reaches the queue size, StartPlayMediaPlaer and
 * onCompletion do nothing.
 */
private int m_iPlayIndex;

public MediaPlayerWrapper()
    {
    mediaPlayer = new MediaPlayer();
    currentMediaName = "";
    m_vkMediaSourceArray = new ArrayList<MediaSource>();
    m_iPlayIndex = 0;
    }

/**
 * Plays the entry again until it has played its loop total, at least once, then starts the next.
 * An endless entry (-1) loops in the player and never completes.
 */
public void onCompletion(MediaPlayer mp)
    {
    if(m_iPlayIndex < m_vkMediaSourceArray.size())
        {
        MediaSource m = m_vkMediaSourceArray.get(m_iPlayIndex);
        // For example, an entry added with a loop total of 2 replays once when its count reaches
        // 1, and advances when its count reaches 2.
        m.m_iLoopCnt++;
        if(m.m_iLoopCnt >= m.m_iLoopTotal)
            {
            m_iPlayIndex++;
            }
        StartPlayMediaPlaer();
        }
    }
public void onPrepared(MediaPlayer mp)
    {
    // Only callbacks from this wrapper's own player rewind and start playback.
    if(mp == mediaPlayer)
        {
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
        }
    }

public void ClearAllPlayArray()
    {
    m_vkMediaSourceArray.clear();
    }

/**
 * Clears the queue and rewinds the index, so a new list never mixes with leftover entries.
 */
public void BeginAddPlayItem()
    {
    ClearAllPlayArray();
    m_iPlayIndex = 0;
    }

public void AddPlayItem(String kMediaName, int iLoopCnt, float fOverlapTime)
    {
    MediaSource m = new MediaSource();
    m.m_kMediaName = kMediaName;
    m.m_iLoopTotal = iLoopCnt;
    m.m_iLoopCnt = 0;
    m.m_fOverlapTime = fOverlapTime;

    m_vkMediaSourceArray.add(m);
    }

public void EndAddPlayItem()
    {
    m_iPlayIndex = 0;
    }

/**
 * Plays only the entry at m_iPlayIndex; onCompletion advances it. An empty list does nothing.
 */
public void StartPlayMediaPlaer()
    {
    if(m_iPlayIndex < m_vkMediaSourceArray.size())
        {
        MediaSource m = m_vkMediaSourceArray.get(m_iPlayIndex);
        // A loop total of -1 turns on the player's own looping instead of counting replays.
        Play(m.m_kMediaName, m.m_iLoopTotal == -1);
        }
    }

public void Play(String kMediaName, boolean bIsLoop)
    {
    if(mediaPlayer == null && currentMediaName != kMediaName)
    {
    Log.e("Media Player","Media Player Fail");
    return;
    }

    AssetManager amgr = OpenGLAct.GetAssetManager();
    if(amgr != null)
        {
        AssetFileDescriptor afd;
        // Asset names are relative to this folder, so "x.mp3" opens
        // "Resources/Audios.bundle/x.mp3".
        String kMediaPrefix = "Resources/Audios.bundle/";

        try {
            afd = amgr.openFd(kMediaPrefix+kMediaName);

            // Resetting returns the player to the idle state, so setDataSource is accepted even
            // while another track is loaded.
            mediaPlayer.reset();
            try
                {
                mediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getDeclaredLength());
                }
            finally
                {
                // The player holds its own copy of the descriptor.
                afd.close();
                }
            // Synchronous prepare blocks the calling thread until the track is ready, and the
            // listeners are attached afterwards.
            mediaPlayer.prepare();
            currentMediaName = kMediaName;
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setLooping(bIsLoop);
            }
        catch (IOException e)
            {
            // On failure the index is not advanced, so the queue stalls on this entry.
            Log.e("OException","Media Player Exception");
            return;
            }
        }
    }

public void Stop()
    {
    // Only acts while audio is playing, and the reset means no completion callback follows.
    if(mediaPlayer != null && mediaPlayer.isPlaying())
    	{
	    ClearAllPlayArray();
	    m_iPlayIndex = 0;
	    mediaPlayer.reset();
    	}
    }
}
