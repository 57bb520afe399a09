/*
 * Checked exception with a fixed message telling the caller to call MoverSystem.create() before
 * accessing MoverSystem.
 */
package pt.fraunhofer.mover.utils.errors.exceptions;

public class MoverNotCreatedException extends Exception {
	private static final long serialVersionUID = 825658152357631219L;

	public MoverNotCreatedException() {
		super("You cannot access MoverSystem without first creating it! Call MoverSystem.create()");
	}
}
