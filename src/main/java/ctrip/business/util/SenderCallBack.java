package ctrip.business.util;

/** Called by the transport for each request of a task, with its index in the task. */
public interface SenderCallBack {

    /**
     * taskIndex indexes both getRequestEntityArr and getResponseEntityArr of the task.
     */
    boolean senderSuccess(SenderTask task, int taskIndex);

    boolean senderFail(SenderTask task, int taskIndex);
}
