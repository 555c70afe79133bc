package ctrip.sender;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderTask;

/**
 * Base of all senders: checks the input, hands out a token and registers the request task that
 * CtripServerManager.getTargetNow runs under that token.
 */
public class Sender {

    /**
     * Shared by all senders, so tokens stay unique across instances and threads.
     */
    private static final AtomicLong SEQUENCE = new AtomicLong();
    private static final Map<String, SenderTask> TASKS = new ConcurrentHashMap<String, SenderTask>();

    public interface CheckValueInterface {
        boolean checkValue(String businessType, StringBuilder errorOut);
    }

    /**
     * Always returns a token, even when the check refuses. Example: type "x" on the seventh call
     * gives "x_7".
     */
    public SenderResultModel checkValueAndGetSenderResul(CheckValueInterface checkValue, String businessType) {
        StringBuilder error = new StringBuilder();
        boolean canSend = checkValue.checkValue(businessType, error);
        return new SenderResultModel(businessType + "_" + SEQUENCE.incrementAndGet(), canSend, error.toString());
    }

    public void senderService(SenderResultModel resultModel, SenderCallBack callBack, BusinessRequestEntity... requests) {
        // A second registration under the same token replaces the first task.
        TASKS.put(resultModel.getToken(), new SenderTask(callBack, requests));
    }

    /** Removes and returns the task registered under the token, or null. */
    public static SenderTask takeTask(String token) {
        // Removal means a registered task is handed out at most once.
        return TASKS.remove(token);
    }
}
