package pt.fraunhofer.pandlets.hardware.listeners;

import pt.fraunhofer.pandlets.hardware.listeners.event.result.CodedResult;

/**
 * The interface used for asynchronous method call with error results
 */
public interface ResultListener  {

    /**
     * The result callback
     *
     * @param result    The operation result
     */
    void onResult(CodedResult result);
}
