/*
 * The three dialog kinds CtripDialogFragment can show: one button, two buttons, or a progress bar.
 */
package ctrip.android.activity.model;

public enum CtripDialogType {
    SINGLE,
    EXCUTE,
    PROGRESS
}
