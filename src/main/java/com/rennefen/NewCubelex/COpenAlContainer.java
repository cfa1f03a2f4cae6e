package com.rennefen.NewCubelex;

// limits for the OpenAL sources and buffers
public class COpenAlContainer
{
	int MAX_AL_SOURCES;
	int MAX_AL_INSTANT_SOURCES;
	int MAX_AL_BUFFERS;	
	// maximum buffer size in bytes (5 MB)
	int MAX_BUFSIZE;

	public COpenAlContainer()
	{
		MAX_AL_SOURCES = 16;
		MAX_AL_BUFFERS = 128;
		MAX_AL_INSTANT_SOURCES = 6;
		// 5242880 is 5 * 1024 * 1024 bytes.
		MAX_BUFSIZE = 5242880;
	}
}
