/*
 * Enumerates the POI categories for an around-the-hotel search, each with a code, a display name
 * and an integer value. toString joins these three, and getValue exposes the value. Except for
 * NULL (-1), every value is a distinct power of two. Top-level categories use the low bits 0x1,
 * 0x2, 0x4 and 0x10, and sub-categories use higher bits.
 */
package ctrip.android.hotel.map.constant;

import ctrip.business.enumclass.IEnum;

public enum AroundSearchTypeEnum implements IEnum {
    NULL("NULL", "NULL", -1),
    POI_TYPE_FOOD("POI_TYPE_FOOD", "餐饮", 0x1),
    POI_TYPE_FOOD_COFFE("POI_TYPE_FOOD_COFFE", "咖啡", 0x80),
    POI_TYPE_FOOD_FAST_FOOD("POI_TYPE_FOOD_FAST_FOOD", "快餐", 0x100),
    POI_TYPE_FOOD_FOREIGN_RESTAURANT("POI_TYPE_FOOD_FOREIGN_RESTAURANT", "外国餐厅", 0x200),
    POI_TYPE_FOOD_INTERNAL_RESTAURANT("POI_TYPE_FOOD_INTERNAL_RESTAURANT", "中国餐厅", 0x400),
    POI_TYPE_ENTERTAINMENT("POI_TYPE_ENTERTAINMENT", "娱乐", 0x4),
    POI_TYPE_ENTERTAINMENT_VENUES("POI_TYPE_ENTERTAINMENT_VENUES", "娱乐场所", 0x8000),
    POI_TYPE_ENTERTAINMENT_NIGHTCLUB("POI_TYPE_ENTERTAINMENT_NIGHTCLUB", "夜总会", 0x10000),
    POI_TYPE_ENTERTAINMENT_KTV("POI_TYPE_ENTERTAINMENT_KTV", "KTV", 0x20000),
    POI_TYPE_ENTERTAINMENT_DISCO("POI_TYPE_ENTERTAINMENT_DISCO", "迪厅", 0x40000),
    POI_TYPE_ENTERTAINMENT_Bar("POI_TYPE_ENTERTAINMENT_Bar", "酒吧", 0x80000),
    POI_TYPE_SHOP("POI_TYPE_SHOP", "购物", 0x2),
    POI_TYPE_SHOP_MARKET("POI_TYPE_SHOP_MARKET", "商场", 0x800),
    POI_TYPE_SHOP_SUPER_MARKET("POI_TYPE_SHOP_SUPER_MARKET", "超市", 0x1000),
    POI_TYPE_SHOP_CONVENIENCE_STORE("POI_TYPE_SHOP_CONVENIENCE_STORE", "便利店", 0x2000),
    POI_TYPE_TOURIST("POI_TYPE_TOURIST", "景点", 0x10),
    POI_TYPE_TOURIST_SCENIC("POI_TYPE_TOURIST_SCENIC", "风景名胜", 0x100000);

    /**
     * Same text as the constant's name, so toString repeats the identifier, for example
     * "1_POI_TYPE_FOOD_" followed by the display name.
     */
    private String code;
    private String displayName;
    private int value;

    private AroundSearchTypeEnum(String code, String displayName, int value) {
        this.code = code;
        this.displayName = displayName;
        this.value = value;
    }

    /**
     * Enum constants are single shared instances, so changing a value here changes what getValue
     * and toString return everywhere in the process.
     */
    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // The value prints in decimal, so POI_TYPE_FOOD_COFFE gives "128_POI_TYPE_FOOD_COFFE_"
        // followed by its display name.
        return value + "_" + code + "_" + displayName;
    }

    public int getValue() {
        return value;
    }
}
