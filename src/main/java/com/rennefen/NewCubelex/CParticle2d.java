/*
 * Holds one particle's position, velocity, spin, damping and lifespan, plus its birth time and a
 * living flag.
 */
package com.rennefen.NewCubelex;

class CParticle2d
{
	ISGLPoint pos;
	ISGLPoint velocity;
	double omega;
	double angularDamping;
	double linearDamping;
	double lifeSpan;
	
	double angle;
	
	double timeBorn;
	boolean bLiving;
	
	public void Start(double t)
	{
	}
	
	public void Process(double dt)
	{
	}
}
