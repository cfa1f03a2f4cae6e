/*
 * Plain holder of integer grid coordinates plus two more ints, next and prev, with no logic.
 */
package com.rennefen.NewCubelex;

class ISGridPoint
{
    public ISGridPoint() { }

    int x;
    int y;

    int next;
    int prev;
}
