/*
 * Holds the enum that picks whether BasicFilter smooths a signal or passes its changes.
 */
package pt.fraunhofer.fhpsensorfusion.util.filtering;

public abstract class FilterModel {
	
	public enum BasicFilterType {
		LOWPASS,
		HIGHPASS
	}
}
