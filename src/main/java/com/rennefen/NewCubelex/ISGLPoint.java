/*
 * A mutable 2D float vector with a length and an in-place rotation.
 */
package com.rennefen.NewCubelex;

class ISGLPoint
{
    float x;
    float y;

    public ISGLPoint()
    {
        x = 0;
        y = 0;
    }

    public ISGLPoint(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    double Length()
    {
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Standard 2D rotation about the origin, counterclockwise for positive radians; (1,0) by pi/2
     * gives about (0,1). x1 and y1 are needed so that y1 is computed from the old x.
     */
    void Rotate(double radians)
    {
        float ca = (float)Math.cos(radians);
        float sa = (float)Math.sin(radians);
        float x1 = x * ca - y * sa;
        float y1 = x * sa + y * ca;
        x = x1;
        y = y1;
    }
}
