/*
 * Adds a lazily computed length to Vector3. getLength computes the Euclidean length once and
 * stores it, and each axis setter clears it so the next call recomputes it. Direct writes to the
 * protected axis fields skip this clearing.
 */
package pt.fraunhofer.fhpsensorfusion.vector;

public class CachedVector3 extends Vector3 {

    /**
     * NaN marks the length as not yet computed; a vector built by a constructor starts uncomputed.
     */
    float cachedLength = Float.NaN;

    public CachedVector3() {
        super();
    }

    public CachedVector3(float xAxis, float yAxis, float zAxis) {
        super(xAxis, yAxis, zAxis);
    }

    public CachedVector3(CachedVector3 vCache) {
        super(vCache);
    }

    @Override
    public final void setXAxis(float x) {

        super.setXAxis(x);
        this.invalidateLength();
    }

    @Override
    public final void setYAxis(float y) {

        super.setYAxis(y);
        this.invalidateLength();
    }

    @Override
    public void setZAxis(float z) {
        super.setZAxis(z);
        this.invalidateLength();
    }

    public float dot(CachedVector3 v) {

        return this.xAxis * v.xAxis + this.yAxis * v.yAxis + this.zAxis * v.zAxis;
    }

    public float angleTo(CachedVector3 a) {

        double acos = this.dot(a) / (this.getLength() * a.getLength());
        // Float rounding can push the ratio just outside [-1, 1], where Math.acos returns NaN, so
        // it is clamped.
        if (acos < -1) acos = -1;

        return (float) Math.acos(acos > 1 ? 1 : acos);
    }

    public final float getLength() {

        if (Float.isNaN(this.cachedLength)) {
            this.cachedLength = (float) Math.sqrt(xAxis * xAxis + yAxis * yAxis + zAxis * zAxis);
        }

        return this.cachedLength;
    }

    private void invalidateLength() {
        this.cachedLength = Float.NaN;
    }
}
