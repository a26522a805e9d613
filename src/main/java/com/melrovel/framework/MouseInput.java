/*
 * Holds one touch sample that the UI thread queues for the GL thread.
 */
package com.melrovel.framework;

class MouseInput
    {
    public int 		pointID;
    public int 		action;
    public float 	x;
    public float 	y;
    };
