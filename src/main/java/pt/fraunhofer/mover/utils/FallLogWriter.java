/*
 * Dumps a list of accelerometer samples to a fresh UTF-8 text file on external storage, one
 * comma-separated row per sample. writeFallLog builds the path from the usage scenario, device
 * name and a timestamp to the second, replaces any file already there, then streams the rows and
 * quietly closes both streams. IOExceptions are logged, not thrown.
 */
package pt.fraunhofer.mover.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import pt.fraunhofer.mover.sensors.raw.VectorInfo;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.logging.LoggerFactory;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

public class FallLogWriter
{

	private static final String TAG = "a";

	/**
	 * Writes the given accelerometer history to a text file on external storage.
	 */
	public static void writeFallLog( List<VectorInfo> history ) throws MoverNotCreatedException
	{
		FileOutputStream outputStream = null;
		OutputStreamWriter osr = null;
		try
		{
			File f = new File( buildLogFilePath() );
			if( f.exists() )
			{
				if( !f.delete() )
				{
					Log.e( TAG, "Was not able to delete file" );
				}
			}
			// mkdirs also returns false when it fails, so this message can hide a failure that
			// later shows up as an IOException from createNewFile.
			boolean mkdirs = f.getParentFile().mkdirs();
			if( !mkdirs )
			{
				Log.e( TAG, "Directy already existed!" );
			}
			boolean newFile = f.createNewFile();
			if( !newFile )
			{
				Log.e( TAG, "File already existed!" );
			}
			outputStream = new FileOutputStream( f );
			osr = new OutputStreamWriter( outputStream, "UTF-8" );

			// An empty history throws IndexOutOfBoundsException here, and the IOException handler
			// does not catch it.
			final long initialNanos = history.get( 0 ).getTimestamp();
			for( final VectorInfo s : history )
			{
				// Each row holds the sample's offset from the first timestamp times 1000000, then
				// x, y and z, so the first row's offset is 0.
				String row = "" + ( ( s.getTimestamp() - initialNanos ) * 1000000 + "," + s.getVector().getXAxis() + "," + s.getVector().getYAxis() + "," + s.getVector().getZAxis() + "\n" );
				osr.append( row );
			}
		}
		catch( IOException e )
		{
			LoggerFactory.getInstance().error( TAG, "Something went wrong saving fall log...\n" + e.getMessage() );
		}
		finally
		{
			// Closing the writer first flushes its buffered characters; the stream is also closed
			// on its own in case the writer was never created.
			if( osr != null )
			{
				closeQuietly( osr );
			}
			if( outputStream != null )
			{
				closeQuietly( outputStream );
			}
		}
	}

	/**
	 * Helper method that closes a given closeable without throwing IOExceptions
	 * @param closeable The object to close
	 */
	public static void closeQuietly( Closeable closeable )
	{

		if( closeable == null )
		{
			return;
		}
		try
		{
			closeable.close();
		}
		catch( IOException ex )
		{
			LoggerFactory.getInstance().error( TAG, "Something went closing\n" + ex.getMessage() );
		}
	}

	@SuppressLint("SimpleDateFormat")
	private static String buildLogFilePath() throws MoverNotCreatedException
	{
		final SimpleDateFormat df = new SimpleDateFormat( "yyyy-MM-dd_HH-mm-ss" );
		String path = Environment.getExternalStorageDirectory().getPath();
		String scenario = Mover.getInstance().getUsageDetector().getPhoneUsage().toString();
		String placement = Mover.getInstance().getSettings().getPhoneUsage().toString();
		// Yields
		// <storage>/RealTimeFallsLogs/<scenario>/<device>/<yyyy-MM-dd_HH-mm-ss>/Accelerometer_<placement>.txt,
		// with spaces in the device name turned into underscores.
		return path + "/RealTimeFallsLogs/" + scenario + "/" + getDeviceName().replace( " ", "_" ) + "/" + df.format( new Date() ) + "/Accelerometer_" + placement + ".txt";
	}

    private static String getDeviceName()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // A model that already starts with the manufacturer string is returned alone, so the maker
        // is not repeated.
        if( model.startsWith( manufacturer ) )
        {
            return model;
        }
        else
        {
            return manufacturer + " " + model;
        }
    }

}
