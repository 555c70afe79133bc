package ctrip.sender;

/**
 * Outcome of a sender's input check: the request's token, whether it may be sent, and the check's
 * error text.
 */
public class SenderResultModel {

    private final String token;
    private final boolean canSender;
    private final String errorInfo;
    /**
     * Every result counts as a request until a sender marks it local.
     */
    private boolean unSync = true;

    /**
     * Package-private, so only senders in ctrip.sender create results.
     */
    SenderResultModel(String token, boolean canSender, String errorInfo) {
        this.token = token;
        this.canSender = canSender;
        this.errorInfo = errorInfo;
    }

    public String getToken() {
        return token;
    }

    public boolean isCanSender() {
        return canSender;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** false: a local step that needs no request; it succeeds at once. */
    public void setUnSync(boolean unSync) {
        this.unSync = unSync;
    }

    public boolean isUnSync() {
        return unSync;
    }
}
