/*
 * Stores a blow's start time and position, linked to another through next.
 */
package com.rennefen.NewCubelex;

class CBombBlow
{
	double timeStart;
	ISGLPoint pos;
	int iUserData;
	CBombBlow next;

	CBombBlow()
	{
	}
}
