/*
 * Holds the four Status levels, from VERY_GOOD to BAD, that createStatusAlert takes.
 */
package pt.fraunhofer.homesmartcompanion.alert.interfaces;

public interface IMyStatusAlert
{
    enum Status
    {
        VERY_GOOD,
        FINE,
        NOT_WELL,
        BAD
    }
}
