/*
 * Common contract for the filters: each call takes one sample and returns one filtered value.
 */
package pt.fraunhofer.fhpsensorfusion.util.filtering.impl;

public interface SignalFilter {

    double filter(double signal);

}
