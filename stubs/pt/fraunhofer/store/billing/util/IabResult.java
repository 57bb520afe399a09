package pt.fraunhofer.store.billing.util;

/**
 * Stand-in for the result type of Google's in-app billing helper (Play billing is not rebuilt
 * here): a response code and its message; 0 is success.
 */
public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
