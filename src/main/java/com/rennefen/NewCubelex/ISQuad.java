/*
 * Holds a quad's transform (pivot, scale, angle, offset), eight-float vertex and
 * texture-coordinate arrays for its four corners, and an int tex. It has three constructors: an
 * identity transform, a transform copied from given points, and a copy of another quad. Transform
 * applies the stored transform to a Canvas.
 */
package com.rennefen.NewCubelex;

import android.graphics.Canvas;

class ISQuad
{
    ISGLPoint offset;
    ISGLPoint pivot;
    ISGLPoint scale;
    float angle;

    float[] vertexArray;
    float[] texCoordArray;
    int tex;

    Canvas canvas;
    
    public ISQuad(Canvas canvas)
    {
        pivot = new ISGLPoint(0,0);
        scale = new ISGLPoint(1,1);
        angle = 0;
        offset = new ISGLPoint(0,0);
        vertexArray = new float[8];
        texCoordArray = new float[8];
        tex = 0;
        this.canvas = canvas;
    }

    /**
     * Copies the coordinates into new points rather than keeping the caller's objects, so later
     * changes to pv, scl or of do not move this quad.
     */
    public ISQuad(ISGLPoint pv, ISGLPoint scl, float an, ISGLPoint of, Canvas canvas)
    {
        pivot = new ISGLPoint();
        scale = new ISGLPoint();
        offset = new ISGLPoint();

        pivot.x = pv.x;
        pivot.y = pv.y;
        scale.x = scl.x;
        scale.y = scl.y;
        angle = an;
        offset.x = of.x;
        offset.y = of.y;
        vertexArray = new float[8];
        texCoordArray = new float[8];
        for (int i = 0; i < vertexArray.length; i++) vertexArray[i] = 0;
        for (int i = 0; i < texCoordArray.length; i++) texCoordArray[i] = 0;
        tex = 0;
        this.canvas = canvas;
    }

    /**
     * Copy constructor. The arrays are copied element by element, so the two quads can be edited
     * independently. The canvas comes from the argument, not from other.
     */
    public ISQuad(ISQuad other, Canvas canvas)
    {
        pivot = new ISGLPoint();
        scale = new ISGLPoint();
        offset = new ISGLPoint();

        pivot.x = other.pivot.x;
        pivot.y = other.pivot.y;
        angle = other.angle;
        scale.x = other.scale.x;
        scale.y = other.scale.y;
        offset.x = other.offset.x;
        offset.y = other.offset.y;

        this.tex = other.tex;

        vertexArray = new float[8];
        texCoordArray = new float[8];

        for (int i = 0; i < vertexArray.length; i++) vertexArray[i] = other.vertexArray[i];
        for (int i = 0; i < texCoordArray.length; i++) texCoordArray[i] = other.texCoordArray[i];
        this.canvas = canvas;
    }

    /**
     * Corners come out as (start.x,start.y), (end.x,start.y), (start.x,end.y), (end.x,end.y);
     * start (0,0) and end (2,1) give 0,0, 2,0, 0,1, 2,1.
     */
    void SetupVertices(ISGLPoint start, ISGLPoint end)
    {
        // the four corners of the quad, stored as x,y pairs in triangle strip order
        vertexArray[0] = vertexArray[4] = start.x;
        vertexArray[1] = vertexArray[3] = start.y;
        vertexArray[2] = vertexArray[6] = end.x;
        vertexArray[5] = vertexArray[7] = end.y;
    }

    /**
     * Same corner layout as SetupVertices, applied to texture coordinates.
     */
    void SetupTexCoords(ISGLPoint start, ISGLPoint end)
    {
        texCoordArray[0] = texCoordArray[4] = start.x;
        texCoordArray[1] = texCoordArray[3] = start.y;
        texCoordArray[2] = texCoordArray[6] = end.x;
        texCoordArray[5] = texCoordArray[7] = end.y;
    }
    
    void Transform(Canvas canvas)
    {
        // it's applied in opposite order of calls
    	canvas.translate(offset.x, offset.y);
    	
    	// A point is moved so the pivot sits at the origin, then scaled, then rotated by angle in
    	// degrees, then shifted by offset. Example: pivot (5,5), scale 2, angle 0, offset (100,0)
    	// maps (6,5) to (1,0), then (2,0), then (102,0). The canvas matrix stays changed after
    	// return.
    	canvas.rotate(angle, 0, 0);
    	
    	canvas.scale(scale.x, scale.y);
    	
    	canvas.translate(-pivot.x, -pivot.y);
    }

    
}
