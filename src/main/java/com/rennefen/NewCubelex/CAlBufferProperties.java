package com.rennefen.NewCubelex;

// format properties of a sound buffer
class CAlBufferProperties
{
	/**
	 * Bits per sample, sample rate and channel count of one buffer's format.
	 */
	int bits;
	int freq;
	int channels;
}
