package ctrip.business.util;

import ctrip.business.enumclass.IEnum;

public class EnumUtil {

    /** True when all bits of the flag are set in the bitmap. */
    public static boolean isContainEnum(int bitmap, IEnum flag) {
        // A null flag is never contained, and a flag whose value is 0 is contained in every
        // bitmap.
        return flag != null && (bitmap & flag.getValue()) == flag.getValue();
    }
}
