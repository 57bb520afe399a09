/*
 * Adds no members, so a period record exposes only the shared MoverRecord fields.
 */
package pt.fraunhofer.mover.data.model.records;

public interface PeriodRecord extends MoverRecord {
}
