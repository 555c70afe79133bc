/*
 * Enums that expose an int value, which EnumUtil.isContainEnum tests as bits.
 */
package ctrip.business.enumclass;

public interface IEnum {

    int getValue();
}
