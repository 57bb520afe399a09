package pt.fraunhofer.mover.utils;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

import pt.fraunhofer.fhpsensorfusion.vector.CachedVector3;
import pt.fraunhofer.mover.sensors.raw.VectorInfo;

/**
 * This class contains utility methods for operating with time.
 * 
 */
public class TimeUtils
{
	private static final CachedVector3 UNIT_X = new CachedVector3( 1, 0, 0 );
	private static final CachedVector3 UNIT_Y = new CachedVector3( 0, 1, 0 );
	private static final CachedVector3 UNIT_Z = new CachedVector3( 0, 0, 1 );

	private static String cachedText = null;

	public static double angleToX( CachedVector3 v )
	{
		double angle = v.angleTo( UNIT_X );
		// The angle is folded into [0, π/2], so a vector and its opposite give the same result,
		// e.g. 3π/4 becomes π/4.
		if( angle < Math.PI / 2.d )
		{
			return angle;
		}
		return Math.PI - angle;
	}

	public static double angleToY( CachedVector3 v )
	{
		double angle = v.angleTo( UNIT_Y );
		if( angle < Math.PI / 2.d )
		{
			return angle;
		}
		return Math.PI - angle;
	}

	public static double angleToZ( CachedVector3 v )
	{
		double angle = v.angleTo( UNIT_Z );
		if( angle < Math.PI / 2.d )
		{
			return angle;
		}
		return Math.PI - angle;
	}

	/**
	 *
	 * @param timeMillis the time to be formatted in milliseconds
	 *
	 * @return the time in human readable format (XXd XXh XXm XXs, depending on the size of the fields)
	 */
	public static String formatDuration( long timeMillis )
	{
		// Example: 90061000 ms gives "1d 1h 1m ". Seconds are omitted once days are present.
		// Negative input gives negative fields.
		long days = timeMillis / ( 24 * 60 * 60 * 1000L );
		long hours = ( timeMillis % ( 24 * 60 * 60 * 1000L ) ) / ( 60 * 60 * 1000L );
		long mins = ( ( timeMillis % ( 24 * 60 * 60 * 1000L ) ) % ( 60 * 60 * 1000L ) ) / ( 60 * 1000L );
		long secs = ( ( ( timeMillis % ( 24 * 60 * 60 * 1000L ) ) % ( 60 * 60 * 1000L ) ) % ( 60 * 1000L ) ) / 1000L;

		String out = "";
		if( days != 0 )
		{
			out += days + "d ";
			out += hours + "h ";
			out += mins + "m ";
		}
		else if( hours != 0 )
		{
			out += hours + "h ";
			out += mins + "m ";
			out += secs + "s";
		}
		else if( mins != 0 )
		{
			out += mins + "m ";
			out += secs + "s";
		}
		else
		{
			out += secs + "s";
		}

		return out;
	}

	public static long minutesToMillis( int minutes )
	{
		// The long literal keeps the product in 64 bits. In int arithmetic it would overflow above
		// 35791 minutes (596 hours below).
		return 60000l * minutes;
	}

	public static long hoursToMillis( int hours )
	{
		return 3600000l * hours;
	}

	public static Calendar startOfWeek( Calendar time )
	{
		// Works on a copy, so the caller's calendar is left unchanged. The time of day is kept
		// while stepping back to Sunday.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis( time.getTimeInMillis() );
		while( c.get( Calendar.DAY_OF_WEEK ) != Calendar.SUNDAY )
		{
			c.add( Calendar.DATE, -1 );
		}
		return c;
	}

	public static String formatFloat( float val, int precision )
	{
		DecimalFormat df = new DecimalFormat();
		// Grouping and the decimal separator follow the default locale.
		df.setMaximumFractionDigits( precision );
		return df.format( val );
	}

	/**
	 * Returns the time of a specific day as a String including hours, minutes and seconds.
	 *
	 * @param day the time to be formatted.
	 * @return the formatted string.
	 */
	public static String formatTime( Calendar day )
	{
		String result = "";
		// Fields are not zero-padded, e.g. 9:05:03 is formatted as "9:5:3".
		result += day.get( Calendar.HOUR_OF_DAY ) + ":";
		result += day.get( Calendar.MINUTE ) + ":";
		result += day.get( Calendar.SECOND );

		return result;
	}

	/**
	 * @param start the start date.
	 * @param end   the end date.
	 * @return the number of year between the start and the end dates.
	 */
	public static int yearsBetween( Calendar start, Calendar end )
	{
		int yearDiff = end.get( Calendar.YEAR ) - start.get( Calendar.YEAR );
		// One year is subtracted when end's day of year falls before start's.
		if( end.get( Calendar.DAY_OF_YEAR ) < start.get( Calendar.DAY_OF_YEAR ) )
		{
			yearDiff--;
		}

		return yearDiff;
	}

	/**
	 * @param year
	 * @param month
	 * @return the number of days in a month.
	 */
	public static int daysInMonth( int year, int month )
	{
		Calendar calendar = Calendar.getInstance();
		// month is the zero-based Calendar month (0 = January).
		calendar.set( year, month, 1 );
		return ( calendar.getActualMaximum( Calendar.DAY_OF_MONTH ) );
	}

	/**
	 * @param d1
	 * @param d2
	 * @return true if the provided dates are on the same day, false otherwise.
	 */
	public static boolean isSameDay( Calendar d1, Calendar d2 )
	{
		return d1.get( Calendar.YEAR ) == d2.get( Calendar.YEAR ) && d1.get( Calendar.DAY_OF_YEAR ) == d2.get( Calendar.DAY_OF_YEAR );
	}

	/**
	 * @param steps
	 * @param time
	 * @return the index on the data list given a timestamp.
	 */
	public static int indexOfTimestamp( List<VectorInfo> steps, long time )
	{
		for( int i = 0; i < steps.size(); i++ )
		{
			if( steps.get( i ).getTimestamp() == time )
			{
				return i;
			}
		}

		// A timestamp that is not found also returns 0, the same as a match at the first index.
		return 0;
	}

	public static boolean isSameWeek( Calendar day )
	{
		// Compares against the current time, in weeks that start on Monday whatever the default
		// locale.
		Calendar iC = Calendar.getInstance();
		iC.setFirstDayOfWeek( Calendar.MONDAY );
		day = (Calendar) day.clone();
		day.setFirstDayOfWeek( Calendar.MONDAY );

		int iV = iC.get( Calendar.WEEK_OF_YEAR );
		int iV2 = iC.get( Calendar.YEAR );

		int sD = day.get( Calendar.WEEK_OF_YEAR );
		int sD2 = day.get( Calendar.YEAR );

		return iV == sD && iV2 == sD2;
	}
}
