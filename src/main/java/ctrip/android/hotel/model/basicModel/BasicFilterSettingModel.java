package ctrip.android.hotel.model.basicModel;

import ctrip.business.enumclass.BasicDirectionTypeEnum;

import java.io.Serializable;

/**
 * Paging and sorting of a list request.
 */
public class BasicFilterSettingModel implements Serializable {
    // 1-based
    public int pageIndex = 1;
    /**
     * Hotels per page; 0 until a caller sets it.
     */
    public int pageSize;
    // 4 = by distance
    public int orderBy;
    public BasicDirectionTypeEnum direction;
}
