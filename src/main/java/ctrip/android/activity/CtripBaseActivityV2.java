/*
 * onCreate looks up the view data and extra bundle in a static handover map, using the key stored
 * in the Intent. It then calls initObjects, initView and setupChildViews in that order; subclasses
 * override those hooks. When the page finishes, onDestroy removes its handover entry. Dialogs are
 * described by a CtripDialogExchangeModel and shown through CtripDialogManager, with buttons
 * reported back here by tag. cancelOtherSession keeps request tokens per session name and cancels
 * the others through CtripServerManager.
 */
package ctrip.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import ctrip.android.activity.manager.CtripDialogManager;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.fragment.dialog.CtripExcuteDialogFragmentCallBack;
import ctrip.android.fragment.dialog.CtripSingleDialogFragmentCallBack;
import ctrip.android.fragment.helper.CtripFragmentExchangeController;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;

/**
 * The common screen base: page data handed over by CtripServerManager, the initObjects / initView /
 * setupChildViews steps, dialogs, request sessions and tracking.
 */
public class CtripBaseActivityV2 extends FragmentActivity
        implements CtripSingleDialogFragmentCallBack, CtripExcuteDialogFragmentCallBack {

    /**
     * Extra name under which the handover key travels in the Intent.
     */
    private static final String KEY_HANDOVER = "ctrip_handover_key";
    /** View data and extra bundle of started pages, by the key in their Intent; dropped when the page finishes. */
    private static final Map<String, Object[]> HANDOVER = new ConcurrentHashMap<String, Object[]>();

    /**
     * Shown in the trace logs of onResume and logTrace; empty unless a subclass sets it.
     */
    public String PageCode = "";
    public Object mViewData;
    public Bundle mExtraData;
    /**
     * Read before super.onCreate, so it has to be set before onCreate runs, for example by a field
     * initializer; when false the window has no title.
     */
    public boolean mNeedTabBar;
    /**
     * When true, a finishing page also drops its reference to mViewData.
     */
    public boolean mNeedRemoveCacheBean = true;

    /**
     * Session name to recorded tokens; only touched inside synchronized cancelOtherSession.
     */
    private final HashMap<String, ArrayList<String>> sessions = new HashMap<String, ArrayList<String>>();

    /** Puts the view data and extra bundle for the activity that the intent starts. */
    public static void putHandover(Intent intent, Object viewData, Bundle extraData) {
        // A random key per start, so two pages of the same class never share an entry.
        String key = UUID.randomUUID().toString();
        HANDOVER.put(key, new Object[]{viewData, extraData});
        intent.putExtra(KEY_HANDOVER, key);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is added, hence before super.onCreate
        // and the subclasses' initView.
        if (!mNeedTabBar) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
        // If there is no key or no entry, mViewData and mExtraData keep their defaults. Because
        // the entry is removed only when the page finishes, a page recreated after a configuration
        // change finds the same data again.
        String key = getIntent() == null ? null : getIntent().getStringExtra(KEY_HANDOVER);
        Object[] handover = key == null ? null : HANDOVER.get(key);
        if (handover != null) {
            mViewData = handover[0];
            mExtraData = (Bundle) handover[1];
        }
        // The hooks run after the handover is read, so all three already see mViewData and
        // mExtraData.
        initObjects();
        initView();
        setupChildViews();
    }

    public void initObjects() {
    }

    public void initView() {
    }

    public void setupChildViews() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("CtripTrace", "page " + PageCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a real finish removes the entry. A recreation keeps it for the new instance.
        if (isFinishing()) {
            String key = getIntent() == null ? null : getIntent().getStringExtra(KEY_HANDOVER);
            if (key != null) {
                HANDOVER.remove(key);
            }
            if (mNeedRemoveCacheBean) {
                mViewData = null;
            }
        }
    }

    /**
     * Back closes the page on top of the back stack (a filter page) and the screen stays; otherwise
     * it goes through onBackPressed (the screen leaves), also for the synthetic key events the
     * screens send.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of back acts. Repeats and other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // popBackStackImmediate returns false when the back stack is empty.
            if (!getSupportFragmentManager().popBackStackImmediate()) {
                onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void finishCurrentActivity() {
        finish();
    }

    public void logTrace(String traceCode, Map<String, Object> data) {
        Log.d("CtripTrace", traceCode + " page=" + PageCode + " " + data);
    }

    /**
     * Cancels the requests recorded under the session name except keepToken (null: all), without
     * callbacks, then records keepToken.
     */
    public synchronized void cancelOtherSession(String sessionName, String keepToken) {
        // The first call for a name creates its list.
        ArrayList<String> tokens = sessions.get(sessionName);
        if (tokens == null) {
            tokens = new ArrayList<String>();
            sessions.put(sessionName, tokens);
        }
        // Example: recorded [a, b] with keepToken b cancels a and leaves [b]; with keepToken null
        // it cancels a and b and leaves [].
        for (String token : tokens) {
            if (!token.equals(keepToken)) {
                // With byUser false no bussinessCancel callback runs. Removing the running entry
                // also makes the request's later results go unreported.
                CtripServerManager.cancelRequest(token, false);
            }
        }
        tokens.clear();
        if (keepToken != null) {
            tokens.add(keepToken);
        }
    }

    /**
     * The tag names the dialog; showing another dialog with the same tag replaces it, and button
     * callbacks receive the tag.
     */
    public void showErrorInfo(String tag, String title, String content, String buttonText, boolean backable,
                              boolean spaceable) {
        CtripDialogExchangeModel model = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.SINGLE, tag)
                .setDialogTitle(title).setDialogContext(content).setSingleText(buttonText)
                .setBackable(backable).setSpaceable(spaceable).creat();
        // With a null target, button taps report to this activity.
        CtripDialogManager.showDialogFragment(getSupportFragmentManager(), model, null, this);
    }

    /** Two buttons: the positive one and the negative one. */
    public void showExecuteInfoDialog(String title, String content, String tag, boolean backable, boolean spaceable,
                                      String positiveText, String negativeText) {
        CtripDialogExchangeModel model = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.EXCUTE, tag)
                .setDialogTitle(title).setDialogContext(content).setPostiveText(positiveText).setNegativeText(negativeText)
                .setBackable(backable).setSpaceable(spaceable).creat();
        CtripDialogManager.showDialogFragment(getSupportFragmentManager(), model, null, this);
    }

    /** A progress dialog; cancelling it reports onSingleBtnClick(tag). */
    public void showProcessDialog(String title, String content, String tag, boolean backable, boolean cancelable,
                                  boolean spaceable) {
        // With cancelable set, cancelling the dialog also cancels the request whose token equals
        // the tag.
        CtripDialogExchangeModel model = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, tag)
                .setDialogTitle(title).setDialogContext(content).setBackable(backable)
                .setBussinessCancleable(cancelable).setSpaceable(spaceable).creat();
        CtripDialogManager.showDialogFragment(getSupportFragmentManager(), model, null, this);
    }

    /**
     * Removes whatever fragment was shown under the tag, progress dialog or not.
     */
    public void removeProcessDialog(String tag) {
        CtripFragmentExchangeController.removeFragment(getSupportFragmentManager(), tag);
    }

    /**
     * The default button handlers only close the dialog; subclasses override them to act on the
     * tag.
     */
    @Override
    public void onSingleBtnClick(String tag) {
        CtripFragmentExchangeController.removeFragment(getSupportFragmentManager(), tag);
    }

    @Override
    public void onPositiveBtnClick(String tag) {
        CtripFragmentExchangeController.removeFragment(getSupportFragmentManager(), tag);
    }

    @Override
    public void onNegtiveBtnClick(String tag) {
        CtripFragmentExchangeController.removeFragment(getSupportFragmentManager(), tag);
    }
}
