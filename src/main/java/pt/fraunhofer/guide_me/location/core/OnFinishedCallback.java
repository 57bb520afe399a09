/*
 * Declares one callback method, onFinished, with no arguments and no result.
 */
package pt.fraunhofer.guide_me.location.core;

public interface OnFinishedCallback {
    public void onFinished();
}
