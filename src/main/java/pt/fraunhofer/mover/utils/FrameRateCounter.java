/*
 * Estimates frame rate from tick timestamps, measured again over each run of 100 ticks.
 */
package pt.fraunhofer.mover.utils;

public class FrameRateCounter
{
	long lastTimestamp = 0L;
	long interval = 0L;
	int frameCount = 0;
	float fps = 0;

	public void tick(long timestamp, String name)
	{
		if(lastTimestamp != 0L)
		{
			frameCount++;
			if(frameCount == 100.0)
			{
				interval = timestamp - lastTimestamp;
				// 100 frames over interval ms: an interval of 2000 gives fps 50, a 20 ms period.
				fps = (float)(100000.0 / interval);
				frameCount = 0;
			}
		}

		if(frameCount == 0)
		{
			lastTimestamp = timestamp;
		}
	}

	public int getFramePeriodMs()
	{
		return (int)(1000f / fps);
	}
}
