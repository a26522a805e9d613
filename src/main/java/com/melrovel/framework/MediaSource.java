/*
 * Holds one queue entry: the asset name, the replay counters that MediaPlayerWrapper reads and
 * updates, and an overlap time.
 */
package com.melrovel.framework;

public class MediaSource
{
public String 		m_kMediaName;
public int 			m_iLoopCnt;
public int 			m_iLoopTotal;
public float 		m_fOverlapTime;

public MediaSource()
	{
	m_kMediaName = "";
	m_iLoopCnt = 0;
	m_iLoopTotal = 0;
	m_fOverlapTime = 0.0f;
	};
}
