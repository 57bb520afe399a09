/*
 * Smooths a stream of 3-axis vectors by feeding each axis into its own MovingAverage of the same
 * window size, then rebuilding a vector from the three means.
 */
package pt.fraunhofer.mover.utils.filters;

import pt.fraunhofer.fhpsensorfusion.vector.CachedVector3;

public class Vector3Smoother {
    MovingAverage xAverage, yAverage, zAverage;

    public Vector3Smoother(int windowSize) {
        this.xAverage = new MovingAverage(windowSize);
        this.yAverage = new MovingAverage(windowSize);
        this.zAverage = new MovingAverage(windowSize);
    }

    public void add(CachedVector3 vec3) {
        this.xAverage.add(vec3.getXAxis());
        this.yAverage.add(vec3.getYAxis());
        this.zAverage.add(vec3.getZAxis());
    }

    /**
     * Builds a new vector on each call; before any add, all three axes read 0.
     */
    public CachedVector3 getFiltered() {
        return new CachedVector3(this.xAverage.getAverage(), this.yAverage.getAverage(), this.zAverage.getAverage());
    }

}
