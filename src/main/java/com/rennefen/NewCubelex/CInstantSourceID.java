package com.rennefen.NewCubelex;

/**
 * Pairs an OpenAL source with its slot in the buffer cache.
 */
class CInstantSourceID
{ 
	// OpenAl source
	int srcID;
	// index into array of OpenAL buffers that this is cached to
	int cacheIdx;	
	// time this wave was queued
	float timeQueued;
	boolean bPersistent;
}
