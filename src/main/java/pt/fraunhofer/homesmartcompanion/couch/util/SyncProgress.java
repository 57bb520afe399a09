package pt.fraunhofer.homesmartcompanion.couch.util;

/**
 * Holds the completed and total document counts of a sync process and calculates the completion percentage.
 */
public class SyncProgress
{
    private int mCompletedCount;

    private int mTotalCount;

    public SyncProgress(int completed, int total){
        updateProgress(completed, total);
    }

    protected void updateCompleted(int completed) {
        mCompletedCount = completed;
    }

    public void updateTotal(int total){
        mTotalCount = total;
    }

    private void updateProgress(int completed, int total){
        mCompletedCount = completed;
        mTotalCount = total;
    }

    public int getCompletedCount(){
        return mCompletedCount;
    }

    public int getTotalCount(){
        return mTotalCount;
    }

    /**
     * Percent from 0 to 100, e.g. 3 of 4 gives 75.0. With a total of 0, float division gives NaN
     * for 0 completed and Infinity otherwise.
     */
    public float getCompletionPercentage() { return ((float)mCompletedCount / (float)mTotalCount) * 100; } // Percentage
}
