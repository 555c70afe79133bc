package ctrip.business.viewmodel;

/** Outcome of a request: its error message. */
public class ResponseModel {

    /**
     * Null until a message is set.
     */
    public String errorInfo;
}
