/*
 * Groups the requests of one send with one response slot per request, plus the callback told about
 * each. The constructor turns null varargs into empty arrays and fills every response slot with a
 * fresh entity. Index i of the response array therefore always exists for request i, and the
 * callback's taskIndex addresses both arrays.
 */
package ctrip.business.util;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;

/** Requests of one send and their responses, indexed alike. */
public class SenderTask {

    private final SenderCallBack callBack;
    private final BusinessRequestEntity[] requestEntityArr;
    private final BusinessResponseEntity[] responseEntityArr;

    public SenderTask(SenderCallBack callBack, BusinessRequestEntity... requests) {
        this.callBack = callBack;
        this.requestEntityArr = requests != null ? requests : new BusinessRequestEntity[0];
        this.responseEntityArr = new BusinessResponseEntity[requestEntityArr.length];
        for (int i = 0; i < responseEntityArr.length; i++) {
            responseEntityArr[i] = new BusinessResponseEntity();
        }
    }

    public SenderCallBack getCallBack() {
        return callBack;
    }

    public BusinessRequestEntity[] getRequestEntityArr() {
        return requestEntityArr;
    }

    public BusinessResponseEntity[] getResponseEntityArr() {
        return responseEntityArr;
    }
}
