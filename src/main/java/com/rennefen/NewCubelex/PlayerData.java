/*
 * One high-score entry; Highscore preallocates these and overwrites the fields in place.
 */
package com.rennefen.NewCubelex;

class PlayerData
{

	public String name = "";
	public int score = 0;
	public byte submitted = 0;
	public boolean fromHere = false;
	public long timeStamp;
	public String phoneModel;

}
