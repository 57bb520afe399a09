/*
 * Holds three float components with accessors, value equality, a text form and shallow cloning; it
 * is abstract, so instances come from subclasses such as CachedVector3.
 */
package pt.fraunhofer.fhpsensorfusion.vector;

/**
 * Simple 3 component vector.
 */
public abstract class Vector3 implements Cloneable {

    protected float xAxis;
    protected float yAxis;
    protected float zAxis;

    public Vector3(float xAxis, float yAxis, float zAxis) {
        this.xAxis = xAxis;
        this.yAxis = yAxis;
        this.zAxis = zAxis;
    }

    public Vector3(Vector3 v) {

        this.xAxis = v.xAxis;
        this.yAxis = v.yAxis;
        this.zAxis = v.zAxis;
    }

    public Vector3() {

        this.xAxis = 0;
        this.yAxis = 0;
        this.zAxis = 0;
    }

    @Override
    public String toString() {

        return "(" + xAxis + ", " + yAxis + ", " + zAxis + ")";
    }

    @Override
    public boolean equals(Object o) {

        // A null argument fails on the field read and a non-Vector3 fails on the cast; both are
        // caught and return false. Components compare with ==, so a NaN component never matches
        // and 0 equals -0.
        try {
            Vector3 other = (Vector3) o;
            return xAxis == other.xAxis && yAxis == other.yAxis && zAxis == other.zAxis;

        } catch (NullPointerException e) {
            return false;
        } catch (ClassCastException e) {
            return false;
        }
    }

    @Override
    public Object clone() {

        try {
            // Cloneable is implemented, so Object.clone does not throw here; the result copies all
            // fields, including a subclass's cached values.
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new InternalError();
        }
    }

    public final float getXAxis() {
        return xAxis;
    }

    public void setXAxis(float x) {
        this.xAxis = x;
    }

    public final float getYAxis() {
        return yAxis;
    }

    public void setYAxis(float y) {
        this.yAxis = y;
    }

    public final float getZAxis() {
        return zAxis;
    }

    public void setZAxis(float z) {
        this.zAxis = z;
    }
}
