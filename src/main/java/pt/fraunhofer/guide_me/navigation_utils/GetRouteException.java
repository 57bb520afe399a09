package pt.fraunhofer.guide_me.navigation_utils;

/**
 *
 * Exception to be thrown when the application cannot fetch the route directions.
 *
 */
public class GetRouteException extends Exception {
    /**
     * Checked, so every caller of getRoute must handle a failed fetch.
     */
    public GetRouteException(String msg) {
        super(msg);
    }
}
