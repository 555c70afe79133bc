/*
 * Holds one request bean for a sender task. getInstance returns a fresh entity on each call, with
 * no bean set until setRequestBean is called.
 */
package ctrip.business;

/** One request of a sender task. */
public class BusinessRequestEntity {

    private CtripBusinessBean requestBean;

    public static BusinessRequestEntity getInstance() {
        return new BusinessRequestEntity();
    }

    public CtripBusinessBean getRequestBean() {
        return requestBean;
    }

    public void setRequestBean(CtripBusinessBean requestBean) {
        this.requestBean = requestBean;
    }
}
