package ctrip.android.hotel.view.common.constant;

import ctrip.business.enumclass.IEnum;

/**
 * Bits of a list hotel's status bitmap (4 and 0x1000 are taken by other flags).
 */
public enum HotelListV2FlagEnum implements IEnum {
    // sold out
    FullRoom(0x1),
    // has a group-buy deal
    RelateGroupon(0x2);

    /**
     * A single-bit mask, tested as (flags & value) != 0. Do not use bit values 4 or 0x1000 here.
     */
    private final int value;

    HotelListV2FlagEnum(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
