/*
 * Keeps one static reference to itself, set only when the private constructor runs, and offers
 * name-keyed audio calls; AddAudioSource logs the name under the NativeCode tag, while the other
 * calls do nothing or return fixed values.
 */
package com.melrovel.framework;

import android.util.Log;

public class AudioManager
{
	/**
	 * Stays null until the constructor runs, and GetInstance returns it as is.
	 */
	private static AudioManager msInstance = null;

	public static AudioManager GetInstance()
	{
		return msInstance;
	}

	private AudioManager()
	{
		msInstance = this;
	}

	public void AddAudioSource( String kAudioName )
	{
		Log.e( "NativeCode", "AddAudioSource " + kAudioName );
	}

	public int PlayAudio( String kAudioName, boolean bLoop, float fVolume )
	{
		return -1;
	}

	public void PauseAudio( String kAudioName, boolean bPause )
	{
	}

	public void StopChannel( String kAudioName, int iChannelIndex )
	{
	}

	public void StopAll( String kAudioName )
	{
	}

	public void SetVolume( String kAudioName, float fVolume )
	{
	}

	public void SetLoopStat( String kAudioName, int iAudioSubIndex, boolean bLoop )
	{
	}

	public boolean IsAudioPlaying( String kAudioName, int iChannelIndex )
	{
		return false;
	}

	public boolean IsAudioStopped( String kAudioName, int iChannelIndex )
	{
		return false;
	}

	public boolean IsAudioPaused( String kAudioName, int iChannelIndex )
	{
		return false;
	}
}
