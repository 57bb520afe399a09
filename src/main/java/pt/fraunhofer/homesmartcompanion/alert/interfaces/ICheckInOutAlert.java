/*
 * Marker extending IAlertModel with no further members of its own.
 */
package pt.fraunhofer.homesmartcompanion.alert.interfaces;

public interface ICheckInOutAlert extends IAlertModel
{
}
