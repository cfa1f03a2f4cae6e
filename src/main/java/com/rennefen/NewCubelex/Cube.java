package com.rennefen.NewCubelex;

public class Cube
{
	// cube types
	public final static byte CT_REGULAR = 0;
	public final static byte CT_BOMB = 1;
	public final static byte CT_LINE = 2;
	public final static byte CT_IMMOBILE = 3;
	public final static byte CT_CHAMELEON = 4;
	byte _cube_types[] = {CT_REGULAR, CT_BOMB, CT_LINE, CT_IMMOBILE, CT_CHAMELEON};
	
	static final byte CS_READY = 0;				// ready for movement
	static final byte CS_MOVING = 1;				// moving from one position to the next
	static final byte CS_BLOWN = 2;
	byte _cube_states[] = {CS_READY, CS_MOVING, CS_BLOWN};
	
	// the texture used for the 'freeze' effect
	int freezeTex;
	
	// type of this cube (one of the CT_ values)
	byte cubeType;
	boolean bAnimating;
	
	// pointer to next cube, if any
	Cube next;
	// links between cubes of the same kind
	Cube headSimilar;
	Cube nextSimilar;
	// colour for this particular cube
	int colour;
	// state (ready, moving, disabled...)
	byte state;
	// do we follow the initial animation by a second one (used when going -1 or +1
	// to complete position
	boolean bFollowThrough;	
	
	// fuse times and length (current and total)
	double fuseLength;
	double fuseTime;
	// is the fuse triggered ?
	boolean bBombTriggered;
	
	// time since last state change (used currently for the freeze/ice memory state)
	double timeChState;
	double freezeTime, freezeSpeed;
	double freezeLength;
	
	// used for moving from one position to the next
	ISAnim animCrt;
	
	// circular buffer for position
	int head;
	int tail;
	int used;
	/**
	 * Ten preallocated nodes: newest at head (always 0 here), oldest at tail; tail -1 means empty.
	 */
	ISGridPoint[] cube_nodes = new ISGridPoint[10];

	boolean bFalling;
	ISGLPoint pos, dst0, dst1;
	
	int groupSize;
	
	public Cube()
	{
		state = CS_READY;
		bFollowThrough = false;
		bBombTriggered = false;
		
		animCrt = new ISAnim();
		
		head = 0;
		tail = -1;
		used = 0;		
		
		// PENDING - this is limited to 10 elements for now
		int i=0;
		for(i=0;i<10;i++)
			cube_nodes[i] = new ISGridPoint();
		
		bFalling = false;
		
		pos = new ISGLPoint();
		dst0 = new ISGLPoint();
		dst1 = new ISGLPoint();
	}
	
	// inits a type of cube when ready to use from a pool of cubes
	public void InitCubeForUse()
	{
		// Resets movement and queue state only; cubeType, colour, links and animCrt keep their old
		// values.
		state = CS_READY;
		bFollowThrough = false;
		bBombTriggered = false;
		
		head = 0;
		tail = -1;
		used = 0;
		
		bFalling = false;
	}
	
	// used by cubes of type BOMB to start a fuse
	public void StartFuse(double timer, double length)
	{
		bBombTriggered = true;
		fuseTime = timer;
		fuseLength = length;
	}
	
	// starts moving the cube from its current position to dst0
	public void Go(double timer)
	{
		state = CS_MOVING;
		
		// p0 keeps the start, since pos is rewritten on every ProcessMovement; p1 is dst0 itself.
		animCrt.p0.x = pos.x;
		animCrt.p0.y = pos.y;
		animCrt.p1 = dst0;
		animCrt.duration = 0.13;
		animCrt.Start(timer);
	}
	
	// advances the movement animation
	// returns 0 while still moving, 1 when the move is complete, 3 when the move is complete
	// and went downwards, 2 when a follow-through animation must be done next
	public int ProcessMovement(double timer)
	{
		int movementState = 0;	
		
		// remember whether we are moving downwards
		int bFalling0 = 0;
		if(animCrt.p0.y > animCrt.p1.y)
			bFalling0 = 1;
		
		// progress the animation
		if(animCrt.Advance(timer)!=0)
		{
			// if we aren't 'follow through', we're done already
			if(bFollowThrough == false)
			{
				// Gives 1 for a plain finish and 3 when p0 was above p1.
				movementState = 1 + bFalling0*2;
				
				// done !
				state = CS_READY;
			}
			// if we are we're going to do the animation again
			else
			{
				// state stays CS_MOVING; a return of 2 tells the caller to set up and start the
				// next leg.
				bFollowThrough = false;
				movementState = 2;
			}
		}
		
		// update position information
		pos.x = animCrt.pCrt.x;
		pos.y = animCrt.pCrt.y;
		
		return movementState;
	}
	
	/**
	 * AddToHead writes index tail + 1, so callers must keep QueueLength below 10 before adding.
	 */
	public void AddToHead(int x, int y)
	{
		// -1 means there's nothing in tail - just take the x,y
		if(tail != -1)
		{
			// shift the elements from head to tail one position up
			int i=tail + 1;
			for(;i>head;i--)
			{
				cube_nodes[i].x = cube_nodes[i-1].x;
				cube_nodes[i].y = cube_nodes[i-1].y;
			}
		}
		// PENDING - error checking needs to be added here !
		
		// put x,y in the position of the first element
		cube_nodes[head].x = x;
		cube_nodes[head].y = y;
		
		tail++;
	}	
	
	public void RemoveTail()
	{
		// On an empty queue this takes tail to -2 and QueueLength to -1; check QueueLength first.
		tail--;
	}
	
	public ISGridPoint getHead()
	{
		return cube_nodes[head];
	}
	
	public ISGridPoint getTail()
	{
		// With tail at -1 this indexes -1, so the queue must not be empty.
		return cube_nodes[tail];
	}
	
	public int QueueLength()
	{
		return (tail - head) + 1;
	}
	
	public void WriteToStream()
	{
	}
	
	public void ReadFromStream()
	{
	}

}
