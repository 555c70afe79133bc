package ctrip.business;

import java.io.Serializable;

/** Common base of the request and response beans. */
public abstract class CtripBusinessBean implements Serializable {
}
