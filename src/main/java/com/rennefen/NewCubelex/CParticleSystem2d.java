package com.rennefen.NewCubelex;

public class CParticleSystem2d
{
	static int MAX_PARTICLES = 512;
	static double M_PI = 3.1415;
	CParticle2d arrParticles[] = new CParticle2d[MAX_PARTICLES];
	
	// minimum and maximum omega (rotational speed)
	float omegaMin, omegaMax;
	// minimum and maximum linear velocity
	float velMin, velMax;
	// minimum and maximum velocity angle
	float velAngleMin, velAngleMax;
	// minimum and maximum angular damping
	float angDampMin, angDampMax;
	// linear damping min and max
	float linDampMin, linDampMax;
	// min and max life span for particles
	float lifeSpanMin, lifeSpanMax;
	
	int nParticles;
	boolean bLiving;
	CParticleSystem2d next;
	int iUserData;
	// the factor used to compute the starting position of a particle
	float emittorFactor;
	
	// PENDING - recode temp to be more efficient ?
	ISGLPoint temp;
	ISGLPoint root;
	
	// gravity
	double gravity;
	float fUzerData;
	
	public CParticleSystem2d()
	{
		int i=0;
		for(i=0;i<MAX_PARTICLES;i++)
			arrParticles[i] = new CParticle2d();
		
		temp = new ISGLPoint();
		root = new ISGLPoint();
		
		gravity = -20.0;
	}
	
	// saves value ranges for processing
	public void PreStart(float lsmin, float lsmax,
			float ldmin, float ldmax, 
			float admin, float admax,
			float omin, float omax,
			float vmin, float vmax,
			float vamin, float vamax,
			float ef)
	{
		lifeSpanMin = lsmin;
		lifeSpanMax = lsmax;
		linDampMin = ldmin;
		linDampMax = ldmax;
		angDampMin = admin;
		angDampMax = admax;
		omegaMin = omin;
		omegaMax = omax;
		velMin = vmin;
		velMax = vmax;
		velAngleMin = vamin;
		velAngleMax = vamax;
		emittorFactor = ef;
	}
	
	// lower plus a random offset in [0, upper - lower)
	double RandomValue(double lower, double upper)
	{
		double ret = lower;
		ret += Math.random() * (upper - lower); 
		
		return ret;
	}
	
	/**
	 * Particles are preallocated once, so nParts must not exceed MAX_PARTICLES; their fields are
	 * overwritten on every start.
	 */
	void Start(double timer, int nParts)
	{
		nParticles = nParts;
		bLiving = true;
		
		int i=0;
		for(i=0;i<nParticles;i++)
		{			
			arrParticles[i].timeBorn = timer;
			arrParticles[i].bLiving = true;
			arrParticles[i].lifeSpan = RandomValue(lifeSpanMin, lifeSpanMax);
			arrParticles[i].linearDamping = RandomValue(linDampMin, linDampMax);
			arrParticles[i].angularDamping = RandomValue(angDampMin, angDampMax);
			arrParticles[i].omega = RandomValue(omegaMin, omegaMax);
			arrParticles[i].velocity = new ISGLPoint((float)RandomValue(velMin, velMax), 0.0f);
			arrParticles[i].velocity.Rotate(RandomValue(velAngleMin, velAngleMax));
			arrParticles[i].angle = RandomValue(0.0, 2.0 * M_PI);
			
			// The start offset lies along the direction of travel, e.g. a velocity of (10, 0) with
			// emittorFactor 0.5 starts at (5, 0).
			arrParticles[i].pos = new ISGLPoint(arrParticles[i].velocity.x * emittorFactor, arrParticles[i].velocity.y * emittorFactor);			
		}
	}

	void Process(double timer, double dt)
	{
		if(bLiving)
		{
			// Cleared first; any particle still inside its life span sets it back in the loop
			// below.
			bLiving = false;
			
			int i=0;
			for(i=0;i<nParticles;i++)
			{
				CParticle2d pp = arrParticles[i];

				// gravity is negative, so this raises velocity.y, e.g. by 1.0 when dt is 0.05.
				pp.velocity.y -= gravity * dt;
				// Damping takes velocity * damping * dt off per step, e.g. 20% when damping is 2
				// and dt is 0.1; damping * dt above 1 reverses the velocity.
				temp.x = (float)(pp.velocity.x * pp.linearDamping);
				temp.y = (float)(pp.velocity.y * pp.linearDamping);
				pp.velocity.x -= (temp.x * dt);
				pp.velocity.y -= (temp.y * dt);
				pp.pos.x += (float)(pp.velocity.x*dt);
				pp.pos.y += (float)(pp.velocity.y*dt);

				pp.omega -= pp.omega * pp.angularDamping * dt;
				pp.angle += (pp.omega*dt);
				
				// the system stays alive while at least one particle is alive
				if((timer - pp.timeBorn) > pp.lifeSpan)
					pp.bLiving = false;
				else
					bLiving = true;
			}
		}
	}
}
