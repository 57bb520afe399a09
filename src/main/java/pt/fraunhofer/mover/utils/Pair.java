package pt.fraunhofer.mover.utils;

/**
 * A simple pair of two values.
 *
 * @param <L> first value
 * @param <R> second value
 */
public class Pair<L, R>
{
	/**
	 * Both values are set only by the constructor. There are no setters.
	 */
	private L first;

	public L getFirst()
	{
		return first;
	}

	public R getSecond()
	{
		return second;
	}

	private R second;

	public Pair(L l, R r)
	{
		this.first = l;
		this.second = r;
	}
}
