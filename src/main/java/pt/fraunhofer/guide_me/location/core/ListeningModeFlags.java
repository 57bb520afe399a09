package pt.fraunhofer.guide_me.location.core;

/*
Keeps track of which of two listening modes is active; at most one is set at a time.
*/

class ListeningModeFlags {
    private static boolean first = false;
    private static boolean second = false;

    /**
     * Both flags are static, so a single pair is shared by the whole process and lasts until
     * reset.
     */
    public static void reset() {
        first = second = false;
    }

    public static void setFirst() {
        first = true;
        second = false;
    }

    public static void setSecond() {
        second = true;
        first = false;
    }

    public static boolean isFirst() {
        return first;
    }

    public static boolean isSecond() {
        return second;
    }
}
