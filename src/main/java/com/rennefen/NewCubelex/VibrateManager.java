/*
 * Wraps the system Vibrator in static calls. init fetches the service and enables vibration,
 * vibratePhone acts only when enabled and initialized, and stopVibratePhone cancels whatever the
 * enabled flag says.
 */
package com.rennefen.NewCubelex;

import android.content.Context;
import android.os.Vibrator;

public class VibrateManager {
   static Vibrator vibe;
   
   /**
    * Stays false until init runs, so earlier vibratePhone calls do nothing.
    */
   private static boolean bVibrateEnabled=false;
   
   public static void init(Context cnt)
   {
	   vibe = (Vibrator) cnt.getSystemService(Context.VIBRATOR_SERVICE);
	   bVibrateEnabled=true;
   }
   
   public static void setEnabledVibrate(boolean enabled)
   {
	   bVibrateEnabled=enabled;
   }
   
   public static boolean isEnabledVibrate()
   {
	   return bVibrateEnabled;
   }
   
   public static void vibratePhone(long time)
   {
	   if(bVibrateEnabled)
	   {
		   if(vibe!=null) vibe.vibrate(time); 

	   }
   }
   
   public static void stopVibratePhone() 
   {
	   if(vibe!=null) vibe.cancel();
   }
   
}
