package pt.fraunhofer.guide_me.navigation_utils.instructions;

public class TextInstruction extends Instruction {

    protected TextInstruction() {}

    private TextInstruction(final String text, final float priority) {
        this.priority = priority;
        this.text = text.replaceAll("^\\s+", "");
    }

    /**
     * Returns a new {@link TextInstruction} with the same text as the given one and a priority
     * that depends on its {@link #isRoundabout()} attribute.
     * @param other the {@link TextInstruction} to copy the attributes from
     * @see #TextInstruction(String, float)
     * @return a copy of the given one, except for the priority
     */
    public static TextInstruction copyWithPriority(TextInstruction other) {
        float priority = 0;
        if (other.isRoundabout()) priority = 40;
        else priority = 30;
        return new TextInstruction(other.text, priority);
    }

    public boolean isRoundabout() {
        return false;
    }

}
