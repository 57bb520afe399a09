/*
 * Holds a list of step segments together with a current segment, which starts as null, and an
 * index, which starts at zero; the constructor keeps a reference to the caller's list rather than
 * a copy, so later edits to that list are visible here.
 */
package pt.fraunhofer.guide_me.navigation_utils.instructions.steps;

import java.util.ArrayList;
import java.util.List;

public class SegmentCursor
{
    private List<StepSegment> segments;

    private StepSegment current;

    private int index;

    public SegmentCursor(List<StepSegment> segments){
        this.segments = new ArrayList<StepSegment>();
        this.current = null;
        this.index = 0;

        this.segments = segments;
    }

}
