/*
 * Base class for navigation instructions, holding display text and a priority.
 */
package pt.fraunhofer.guide_me.navigation_utils.instructions;

public abstract class Instruction implements Comparable {

    public float priority;
    public final float defaultPriority = 0f;

    public String text = "";

    @Override
    public int compareTo(Object o) {
        return comparePriority((Instruction) o);
    }

    public int comparePriority(Instruction otherInstruction) {
        // The arguments are reversed, so sorting puts the higher priority first.
        return Float.compare(otherInstruction.priority, priority);
    }

}
