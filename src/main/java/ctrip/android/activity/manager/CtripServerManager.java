/*
 * RUNNING maps each request token to its Call. getTargetNow registers the call, then on the main
 * thread runs the start callbacks, may show a progress dialog tagged with the token, and spawns a
 * "request-" thread running send. send answers each request entity in turn and posts finish back
 * to the main thread. Both finish and cancelRequest remove the entry first, so whichever comes
 * first reports and the other does nothing. send also checks the entry after each answer and stops
 * once it is gone. Navigation resolves an activity code to a class and hands the view data over
 * through putHandover.
 */
package ctrip.android.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.helper.ActivityInfoConfig;
import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.fragment.helper.CtripFragmentExchangeController;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.comm.BusinessServer;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderTask;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.Sender;
import ctrip.sender.SenderResultModel;

/**
 * Navigation between screens and the request transport.
 */
public class CtripServerManager {

    private static final String TAG = "CtripServerManager";

    /** A request between getTargetNow and its end; removed when it ends or is cancelled. */
    private static class Call {
        final CtripBussinessExchangeModel model;
        final Fragment fragment;
        final CtripBaseActivityV2 activity;

        Call(CtripBussinessExchangeModel model, Fragment fragment, CtripBaseActivityV2 activity) {
            this.model = model;
            this.fragment = fragment;
            this.activity = activity;
        }
    }

    /**
     * Concurrent because worker threads read it while the main thread adds and removes entries.
     */
    private static final Map<String, Call> RUNNING = new ConcurrentHashMap<String, Call>();

    /** Starts the activity registered for the code with the view data and the model's extra bundle. */
    public static void goNext(final String activityCode, final Object viewData, final CtripBussinessExchangeModel model,
                              final Fragment fragment, final CtripBaseActivityV2 activity) {
        // Request code -1 means the started activity returns no result.
        runOnMain(() -> startActivity(activityCode, viewData, model.extraData, -1, fragment, activity));
    }

    /**
     * Runs the request of the model: bussinessStar, then on a worker thread the backend answers each
     * request entity and the sender callback parses it, then success or fail on the main thread. A
     * model without a request only navigates to its jump code.
     */
    public static void getTargetNow(final CtripBussinessExchangeModel model, final Fragment fragment,
                                    final CtripBaseActivityV2 activity) {
        final SenderResultModel result = model.resultModel;
        // A model without a result model sends nothing; only the jump runs.
        if (result == null) {
            runOnMain(() -> jump(model, fragment, activity));
            return;
        }
        // A null task is handled on the main thread below.
        final String token = result.getToken();
        final SenderTask task = Sender.takeTask(token);
        final Call call = new Call(model, fragment, activity);
        // Registered before posting, so a cancel arriving in between removes the entry and the
        // posted block stops at the identity check.
        RUNNING.put(token, call);
        runOnMain(() -> {
            // The block stops if the call was cancelled or replaced by a newer call with the same
            // token.
            if (RUNNING.get(token) != call) {
                return;
            }
            for (BaseServerInterface serverInterface : model.serverInterfaces) {
                serverInterface.bussinessStar(result);
            }
            // With jumpFirst the page is opened before the request; otherwise finish opens it
            // after success.
            if (model.jumpFirst) {
                jump(model, fragment, activity);
            }
            // Four outcomes: a model that cannot send fails with the result's error; a non-async
            // model succeeds at once without a thread; an async model without a task fails;
            // otherwise the request runs on a worker thread.
            if (!result.isCanSender()) {
                finish(token, call, result.getErrorInfo());
            } else if (!result.isUnSync()) {
                finish(token, call, null);
            } else if (task == null) {
                finish(token, call, "no request registered for " + token);
            } else {
                // The dialog is tagged with the token, so finish and cancelRequest can remove it
                // by token, and cancelling it cancels this request.
                if ((model.bShowProcess || model.bShowCover) && activity != null) {
                    CtripDialogExchangeModel dialog = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(
                            CtripDialogType.PROGRESS, token).setDialogContext(model.processText)
                            .setBackable(model.bIsCancleable).setBussinessCancleable(model.bIsCancleable).creat();
                    CtripDialogManager.showDialogFragment(activity.getSupportFragmentManager(), dialog, null, activity);
                }
                // The thread name prefix "request-" is what the example's settle() waits on.
                new Thread(() -> send(token, call, task), "request-" + token).start();
            }
        });
    }

    /**
     * Ends a running request. A cancel by the user (its progress dialog) calls bussinessCancel and
     * closes the page when the model says bGoBack; otherwise no callback follows.
     */
    public static void cancelRequest(final String token, final boolean byUser) {
        // Removing the entry first means a later finish or a running send sees no entry and
        // reports nothing.
        final Call call = token == null ? null : RUNNING.remove(token);
        if (call == null) {
            return;
        }
        runOnMain(() -> {
            // The progress dialog, if any, is removed on the main thread.
            if (call.activity != null) {
                CtripFragmentExchangeController.removeFragment(call.activity.getSupportFragmentManager(), token);
            }
            if (byUser) {
                ResponseModel response = new ResponseModel();
                for (BaseServerInterface serverInterface : call.model.serverInterfaces) {
                    serverInterface.bussinessCancel(token, response);
                }
                if (call.model.bGoBack && call.activity != null) {
                    call.activity.finish();
                }
            }
        });
    }

    private static void send(String token, Call call, SenderTask task) {
        // Requests and responses are paired by index, so the response array needs at least as many
        // entries as the request array.
        BusinessRequestEntity[] requests = task.getRequestEntityArr();
        BusinessResponseEntity[] responses = task.getResponseEntityArr();
        SenderCallBack callBack = task.getCallBack();
        String error = null;
        // Stops after the first failing index. Example: with two requests, if the first is
        // answered and handled and the second throws "timeout", senderFail(task, 1) runs and the
        // call fails with "timeout".
        for (int i = 0; i < requests.length && error == null; i++) {
            try {
                // A failed answer still reaches the callback below, through senderFail for the
                // same index.
                responses[i].setResponseBean(BusinessServer.answer(requests[i].getRequestBean()));
            } catch (Exception e) {
                error = messageOf(e);
            }
            // Once cancelled or replaced, the thread ends without any callback and without calling
            // finish.
            if (RUNNING.get(token) != call) {
                return;
            }
            try {
                if (error != null) {
                    callBack.senderFail(task, i);
                } else if (!callBack.senderSuccess(task, i)) {
                    error = "response not handled";
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "sender callback failed", e);
                if (error == null) {
                    error = messageOf(e);
                }
            }
        }
        // Effectively-final copy for the lambda.
        final String failure = error;
        runOnMain(() -> finish(token, call, failure));
    }

    private static void finish(String token, Call call, String error) {
        // Two-argument remove succeeds only while this very Call is still mapped, so a cancelled
        // or replaced call ends here silently.
        if (!RUNNING.remove(token, call)) {
            return;
        }
        if (call.activity != null) {
            CtripFragmentExchangeController.removeFragment(call.activity.getSupportFragmentManager(), token);
        }
        // On success errorInfo stays null.
        ResponseModel response = new ResponseModel();
        response.errorInfo = error;
        if (error == null) {
            for (BaseServerInterface serverInterface : call.model.serverInterfaces) {
                serverInterface.bussinessSuccess(token, response, false);
            }
            if (!call.model.jumpFirst) {
                jump(call.model, call.fragment, call.activity);
            }
        } else {
            // the pages that listen show the failure themselves
            if (call.model.bIsShowErrorInfo && call.model.serverInterfaces.isEmpty() && call.activity != null
                    && !call.activity.isFinishing()) {
                // Tagged with the token, back closes it, touching outside does not, and the empty
                // title and button text leave no title and a default OK button.
                call.activity.showErrorInfo(token, "", error, "", true, false);
            }
            for (BaseServerInterface serverInterface : call.model.serverInterfaces) {
                serverInterface.bussinessFail(token, response, false);
            }
        }
    }

    private static void jump(CtripBussinessExchangeModel model, Fragment fragment, CtripBaseActivityV2 activity) {
        // A null jumpCode means no navigation.
        if (model.jumpCode != null) {
            startActivity(model.jumpCode, model.viewData, model.extraData, model.requestCode, fragment, activity);
        }
    }

    private static void startActivity(String activityCode, Object viewData, Bundle extraData, int requestCode,
                                      Fragment fragment, CtripBaseActivityV2 activity) {
        Class<?> target;
        try {
            // The code is a class name; an unknown one is logged and nothing starts.
            target = ActivityInfoConfig.getInstance().getActivityClass(activityCode);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "no activity for code " + activityCode);
            return;
        }
        Intent intent = new Intent(activity, target);
        // The data is stored before the start, so the new page finds it in its onCreate.
        CtripBaseActivityV2.putHandover(intent, viewData, extraData);
        // When a fragment is given, the result goes to that fragment's onActivityResult. activity
        // is still required, because it is the Intent's context.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private static String messageOf(Exception e) {
        // Falls back to toString when there is no message, which gives at least the class name.
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread the work runs before this method returns; from other threads it is
        // posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
