package ctrip.business.viewmodel;

/** Outcome of a request: error code and message. */
public class ResponseModel {

    public int errorCode;
    public String errorInfo;
}
