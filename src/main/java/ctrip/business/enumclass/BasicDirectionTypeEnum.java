/*
 * Sort order values, ascending or descending, with no extra data.
 */
package ctrip.business.enumclass;

/** Sort direction. */
public enum BasicDirectionTypeEnum {
    ASC,
    DESC
}
