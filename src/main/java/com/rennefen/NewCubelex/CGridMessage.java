/*
 * Holds a timed, positioned text message; Set fills every field, writing coordinates into the pos
 * object already present.
 */
package com.rennefen.NewCubelex;

class CGridMessage
{
	ISGLPoint pos;
	float size;
	float speed;
	double time;
	double duration;
	String text;
	long lUserData;
	
	void Set(double timer, double dur, float sz, float spd, float x, float y, String txt, long ud)
	{
		time = timer;
		duration = dur;
		size = sz;
		speed = spd;
		
		pos.x = x;
		pos.y = y;
		
		text = new String(txt);
		lUserData = ud;
	}
}
