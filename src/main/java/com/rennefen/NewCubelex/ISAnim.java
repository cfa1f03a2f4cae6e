/*
 * Moves pCrt in a straight line from p0 to p1 over duration time units. Set p0, p1 and duration,
 * call Start with the current timer, then call Advance each frame and read pCrt. temp is scratch
 * space that Advance reuses, so it does not allocate.
 */
package com.rennefen.NewCubelex;

class ISAnim
{
    ISGLPoint p1;
    ISGLPoint p0;
    ISGLPoint pCrt;
    ISGLPoint temp;

    double duration;
    double timeStarted;

    public ISAnim()
    {
        duration = 1.0;
        timeStarted = 0;
        p0 = new ISGLPoint(0,0);
        p1 = new ISGLPoint(0,0);
        pCrt = new ISGLPoint(0,0);
        temp = new ISGLPoint(0,0);
    }

    public void Start(double timer)
    {
        // store time of start
        timeStarted = timer;
        // set starting value
        pCrt.x = p0.x;
        pCrt.y = p0.y;
        // A zero duration would divide by zero in Advance; the tiny value makes the animation
        // finish on the first Advance.
        if (duration == 0) duration = 0.001;
    }

    // return 1 when animation is over, 0 otherwise
    public int Advance(double timer)
    {
        boolean bOver = false;
        ISGLPoint diff = temp;
        diff.x = p1.x - p0.x;
        diff.y = p1.y - p0.y;

        // Fraction of time elapsed. Example: duration 2, started at 10, timer 11 gives 0.5, which
        // puts pCrt halfway. The value is capped at 1 so pCrt stops at p1.
        double amt = (timer - timeStarted) / duration;

        if (amt > 1)
        {
            amt = 1;
            bOver = true;
        }

        diff.x *= amt;
        diff.y *= amt;

        pCrt.x = p0.x + diff.x;
        pCrt.y = p0.y + diff.y;

        return bOver ? 1 : 0;
    }
}
