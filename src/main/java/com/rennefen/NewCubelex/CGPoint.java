/*
 * Plain pair of float coordinates; the constructor leaves both at zero.
 */
package com.rennefen.NewCubelex;

class CGPoint
{
	float x;
	float y;
	
	CGPoint()
	{
	}
}
