/*
 * Plays background music through one shared MediaPlayer and short effects through a SoundPool,
 * addressing both by position in the resource array given to loadSounds. Positions below
 * firstSoundIdx are music tracks, and the rest are effects preloaded into the pool. loadSounds
 * must run first, because playSound reads the stored Context and stopSounds reads the array;
 * release frees both players. All state is static and shared, and only the two playSound overloads
 * are synchronized.
 */
package com.rennefen.NewCubelex;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

public class SoundManager {
	private static SoundPool soundPool;
	private static boolean bSoundEnabled;
	/**
	 * One row per effect: [0] is the id returned by SoundPool.load, and [1] is the stream id of
	 * its latest play, which stop, pause and resume act on.
	 */
	static int[][] sound;
	/**
	 * Set only for effects started in a loop, so that a looping effect is not stacked; one-shot
	 * effects may overlap.
	 */
	static boolean [] bIsPlaying;
	private static Context mContext;
	private static MediaPlayer musicPlayer;
	/**
	 * Index of the track last started, or -1 after stopSound, so the next playSound for any track
	 * recreates the player.
	 */
	static int lastMusicStart;
	static boolean bIsMusicPlaying;
	static int [] resSound;
	static int NUM_MUSIC;
	static int NUM_SOUND;
	static int INDEX_FIRST_POOL_SOUND;
	
	
	static
	{
		lastMusicStart=-1;
		bSoundEnabled=true;
		NUM_MUSIC=0;
		NUM_SOUND=0;
		INDEX_FIRST_POOL_SOUND=1;
	}
	
	public static void loadSounds(Context cnt,int[]resIDs,int firstSoundIdx)
	{
		bSoundEnabled=true;
		mContext=cnt;
		resSound=resIDs;
		// Example: five resources with firstSoundIdx 2 give tracks at indexes 0 and 1, and effects
		// at 2, 3 and 4, stored in sound[0] to sound[2].
		INDEX_FIRST_POOL_SOUND=firstSoundIdx;//INDICEI incep de la 0; primele firstSoundIdx
		//fisiere trebuie sa fie melodii
		NUM_MUSIC=INDEX_FIRST_POOL_SOUND;
		if(NUM_MUSIC>0)
		{
			bIsMusicPlaying=false;
			// Only the first track is prepared here and a failure is swallowed; while musicPlayer
			// is null, playSound ignores every music index.
			try {
				musicPlayer=MediaPlayer.create(mContext, resSound[0]);
			} catch (Exception e) {
		    }
		}
		
		NUM_SOUND=resIDs.length-INDEX_FIRST_POOL_SOUND;
		sound = new int[NUM_SOUND][2];
		bIsPlaying=new boolean[NUM_SOUND];
		// Allows as many simultaneous streams as there are effects. SoundPool.load is
		// asynchronous, so an effect played right after loading may stay silent.
		soundPool = new SoundPool(NUM_SOUND,AudioManager.STREAM_MUSIC,0); 
		for(int i=0;i<NUM_SOUND;i++)	
		{
		   sound[i][0]=soundPool.load(mContext,resIDs[INDEX_FIRST_POOL_SOUND+i], 1);
		   bIsPlaying[i]=false;
		}
	}
 
	public static void release()
	{
		if(musicPlayer!=null)
		{
		   musicPlayer.release();
		   musicPlayer=null;
		   bIsMusicPlaying=false;
		}
		
		if(soundPool!=null)
		{
			for(int i=0;i<NUM_SOUND;i++)
				bIsPlaying[i]=false;
			soundPool.release();
			soundPool=null;
			// With sound and the player both null, every later call skips its work until
			// loadSounds runs again.
			sound=null;
		}
	}
	//loop -1-da,0=nu 
	public static synchronized void playSound(int idxSound, boolean loop)
	{
	    // Does nothing while sounds are disabled or for negative indexes; the music stream volume,
	    // read on each call, is passed as both channel volumes.
	    if(bSoundEnabled && idxSound>=0)
	    {
		   int curVolume;
		   AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		   curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		   if(idxSound<NUM_MUSIC)
		   {
			  if(musicPlayer!=null)
			  {
				 // A track starts only when nothing is playing or a different track was last
				 // started; asking for the track that is already playing leaves it untouched.
				 if((idxSound>=0)&&((musicPlayer.isPlaying()==false)||(lastMusicStart!=idxSound)))
				 {
				    // Each start releases the old player and creates a fresh one for the requested
				    // track. Every step has its own try, so a failing step skips only itself and
				    // the state below is still updated.
				    try {
			            	musicPlayer.release(); 
					} catch (Exception e) {
				    }
				    try{
			              musicPlayer=MediaPlayer.create(mContext, resSound[idxSound]); 
				    }catch (Exception e) {
				    }
				    try{
					       musicPlayer.setLooping(loop);
				    }catch (Exception e) {
				    }
				    try {
				    	musicPlayer.setVolume(curVolume,curVolume);
				    }catch(Exception e)
				    {
				    	
				    }
				    try {
			            	musicPlayer.start();
				    }catch(Exception e)
				    {
				    	
				    }
				    lastMusicStart=idxSound;
				    bIsMusicPlaying=true;
			      }
		      }
		  }
		  else
		  {
			 if(soundPool!=null && sound!=null)
			 {
				 if( (idxSound<INDEX_FIRST_POOL_SOUND + NUM_SOUND) )
				 {
					if(!bIsPlaying[idxSound-INDEX_FIRST_POOL_SOUND])
					{
				       int _loop;
				       _loop=0;
				       if(loop) 
				       {
				    	   _loop=-1;
				    	   // Set only for loops, and it stays set until stopSound clears it, so
				    	   // repeated requests for a looping effect are ignored.
				    	   bIsPlaying[idxSound-INDEX_FIRST_POOL_SOUND]=true;// sunt doar pt caz de loop
				       }
					   // Plays with priority 1 at normal rate, looping forever when _loop is -1,
					   // and keeps the new stream id for stop, pause and resume.
					   sound[idxSound-INDEX_FIRST_POOL_SOUND][1]=soundPool.play(sound[idxSound-INDEX_FIRST_POOL_SOUND][0], 
							curVolume, 
			                curVolume, 
			                1, 
			                _loop, 
			                1f);
					}
				}
			}
		 }
	  }
	}

	//loop -1-da,0=nu 
		public static synchronized void playSound(int idxSound, int loop)
		{
		    // Works like the boolean overload, but loop goes straight to SoundPool as a repeat
		    // count: -1 means forever and 0 means once. For music, only -1 turns looping on, and
		    // any other value plays once.
		    if(bSoundEnabled && idxSound>=0)
		    {
			   int curVolume;
			   AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
			   curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			
			   if(idxSound<NUM_MUSIC)
			   {
				  if(musicPlayer!=null)
				  {
					 if((idxSound>=0)&&((musicPlayer.isPlaying()==false)||(lastMusicStart!=idxSound)))
					 {
					    try {
				            	musicPlayer.release(); 
						} catch (Exception e) {
					    }
					    try{
				              musicPlayer=MediaPlayer.create(mContext, resSound[idxSound]); 
					    }catch (Exception e) {
					    }
					    try{
						    if(loop==-1) musicPlayer.setLooping(true);
					    }catch (Exception e) {
					    }
					    try {
					    	musicPlayer.setVolume(curVolume,curVolume);
					    }catch(Exception e)
					    {
					    	
					    }
					    try {
				            	musicPlayer.start();
					    }catch(Exception e)
					    {
					    	
					    }
					    lastMusicStart=idxSound;
					    bIsMusicPlaying=true;
				      }
			      }
			  }
			  else
			  {
				 if(soundPool!=null && sound!=null)
				 {
					 if( (idxSound<INDEX_FIRST_POOL_SOUND + NUM_SOUND) )
					 {
						if(!bIsPlaying[idxSound-INDEX_FIRST_POOL_SOUND])
						{
					      
					       if(loop==-1) 
					       {
					    	   bIsPlaying[idxSound-INDEX_FIRST_POOL_SOUND]=true;// sunt doar pt caz de loop
					       }
						   sound[idxSound-INDEX_FIRST_POOL_SOUND][1]=soundPool.play(sound[idxSound-INDEX_FIRST_POOL_SOUND][0], 
								curVolume, 
				                curVolume, 
				                1, 
				                loop, 
				                1f);
						}
					}
				}
			 }
		  }
		}
	/**
	 * Runs even while sounds are disabled. Stopping music resets lastMusicStart so the next
	 * playSound builds a new player; stopping an effect clears its loop flag and stops only its
	 * latest stream.
	 */
	public static void stopSound(int idxSound)
	{
		if(idxSound>=0)
		{
			 if(idxSound<NUM_MUSIC)
			 {
			    if(musicPlayer!=null)
		        {
				   if(idxSound>=0)//idxSound intre 0..NUM_MUSIC-1
				   {
					   try{
						   musicPlayer.stop();
					   }catch (Exception e) {
					   }
					   lastMusicStart=-1;
					   bIsMusicPlaying=false;
				   } 
		        }
			 }else
			 {
				if(soundPool!=null && sound!=null)
				{
					if( (idxSound<INDEX_FIRST_POOL_SOUND + NUM_SOUND) )
					{
					   bIsPlaying[idxSound-INDEX_FIRST_POOL_SOUND]=false;
					   try {
						   soundPool.stop(sound[idxSound-INDEX_FIRST_POOL_SOUND][1]);
					   }catch (Exception e) {
					   }
					}
				}
			 }
		 }
	}

	public static void stopSounds()//opreste toate sunetele
	{
		// Walks every resource index, so resSound must already be set by loadSounds.
		for(int i=0;i<resSound.length;i++)
			stopSound(i);
	}
	
	public static void pauseSound(int idxSound)
	{
		if(idxSound>=0)
		{
		     if(idxSound<NUM_MUSIC)
			 {
		    	 if(musicPlayer!=null)
			     {
				   if(idxSound==lastMusicStart)// all tracks share one player: only the track playing is paused
				   {
					  if(musicPlayer.isPlaying())
				      {
						  // Records whether the track was still playing, so that resumeSound
						  // restarts it only in that case.
						  bIsMusicPlaying=true;
						  try{
					          musicPlayer.pause();
						  }catch (Exception e) {
					      }
					  }else 
						  bIsMusicPlaying=false;
				   } 
		         }
		      }else
			  {
				 if(soundPool!=null && sound!=null)
				 {
					 if( (idxSound<INDEX_FIRST_POOL_SOUND + NUM_SOUND) )
					 {
						// Pauses only the stream from the effect's latest play.
						soundPool.pause(sound[idxSound-INDEX_FIRST_POOL_SOUND][1]);
					 }
				 }
			  }
		  }
	}
	
   public static void resumeSound(int idxSound)
   {
	   // Returns early while sounds are disabled, which is why mute enables sounds before resuming
	   // them.
	   if(bSoundEnabled && idxSound>=0)
		{
		     if(idxSound<NUM_MUSIC)
			 {
		    	if(musicPlayer!=null)
			    {
				   if(idxSound>=0)//idxSound intre 0..NUM_MUSIC-1
				   {
					  if(bIsMusicPlaying)
				      {
						  try{
					          musicPlayer.start();
						  }catch (Exception e) {
					      }
					  }
				   } 
			     }
		      }else
			  {
				 if(soundPool!=null && sound!=null)
				 {
					 if( (idxSound<INDEX_FIRST_POOL_SOUND + NUM_SOUND) )
					 {
						soundPool.resume(sound[idxSound-INDEX_FIRST_POOL_SOUND][1]);
					 }
				 }
			  }
		  }
  }
 
   public static void pauseSounds()//pause la toate sunetele
   {
	   if(resSound!=null)
	   {
		   for(int i=0;i<resSound.length;i++)
			  pauseSound(i);
	   }
   }
   
   public static void resumeSounds()//resume la toate sunetele
   {
	   if(resSound!=null)
	   {
	      for(int i=0;i<resSound.length;i++)
	      {
	    	 resumeSound(i);
	      }
	   }
   }
   
   public static void setEnabledSounds(boolean enabled)
   {
	   bSoundEnabled=enabled;
   }
   
   public static boolean isEnabledSounds()
   {
	   return bSoundEnabled;
   }
   
   public static void mute(boolean bmute)
   {
	   if(bmute)
	   {
		   // Pausing before disabling and enabling before resuming keep resumeSound from returning
		   // early.
		   pauseSounds();
		   setEnabledSounds(false);
	   }else
	   {
         setEnabledSounds(true);
         resumeSounds();
         
	   }
   }
}
