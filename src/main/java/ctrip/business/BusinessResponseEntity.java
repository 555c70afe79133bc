package ctrip.business;

/** The answer to one request of a sender task. */
public class BusinessResponseEntity {

    /**
     * Null until set; SenderTask creates one entity per request.
     */
    private CtripBusinessBean responseBean;

    public CtripBusinessBean getResponseBean() {
        return responseBean;
    }

    public void setResponseBean(CtripBusinessBean responseBean) {
        this.responseBean = responseBean;
    }
}
