package ctrip.android.activity;

/**
 * Base of pages that send requests; sessions and process dialogs live in CtripBaseActivityV2.
 */
public class CtripServerActivity extends CtripBaseActivityV2 {
}
