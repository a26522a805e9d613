/*
 * Holds one audio name set by LoadAudioSource, and each other call logs its own name plus that
 * stored name under the NativeCode tag; the playback calls return fixed values (-1 or false)
 * instead of touching any player.
 */
package com.melrovel.framework;

import android.util.Log;

public class AudioSource
{
	/**
	 * Null until LoadAudioSource runs; string concatenation then logs it as the text null, and
	 * GetAudioName returns null.
	 */
	private String 	mAudioName;

	public void LoadAudioSource( String kAudioName )
	{
		Log.e( "NativeCode", "LoadAudioSource " + kAudioName );
		mAudioName = kAudioName;
	}

	public final String GetAudioName()
	{
		Log.e( "NativeCode", "GetAudioName " + mAudioName );
		return mAudioName;
	}

	public int PlayAudio( boolean bLoop, float fVolume )
	{
		Log.e( "NativeCode", "PlayAudio " + mAudioName );
		
		return -1;
	}

	public void PauseAudio( int iChannelIndex )
	{
		Log.e( "NativeCode", "PauseAudio " + mAudioName );
	}

	public void Stop( int iChannelIndex  )
	{
		Log.e( "NativeCode", "Stop " + mAudioName );
	}

	public void Stop()
	{
		Log.e( "NativeCode", "Stop " + mAudioName );
	}

	public void SetVolume( float fVolume )
	{
		Log.e( "NativeCode", "SetVolume " + mAudioName );
	}

	public void SetLoopStat( int iAudioSubIndex, boolean bLoop )
	{
		Log.e( "NativeCode", "SetLoopStat " + mAudioName );
	}

	public boolean IsAudioStopped( int iChannelIndex )
	{
		Log.e( "NativeCode", "IsAudioStopped " + mAudioName );
		return false;
	}

	public boolean IsAudioPaused( int iChannelIndex )
	{
		Log.e( "NativeCode", "IsAudioPaused " + mAudioName );
		return false;
	}
}
