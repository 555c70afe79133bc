/*
 * Robolectric tests that drive CtripServerManager.getTargetNow with real senders against a started
 * base activity. Each server-interface callback is recorded as "name event" in a shared list, and
 * the tests then check the callback order, the dialogs found under the request token, and which
 * activity was started next. Host starts and settles the activity before each test and destroys
 * every started activity after it.
 */
package ctrip.android.activity.manager;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.hotel.map.Host;
import ctrip.android.hotel.map.sender.HotelMapSender;
import ctrip.android.hotel.sender.hotel.HotelListSender;
import ctrip.android.hotel.view.UI.detail.HotelDetailActivity;
import ctrip.android.hotel.viewmodel.hotel.HotelListCacheBean;
import ctrip.android.hotel.viewmodel.hotel.viewmodel.HotelMapPoiCacheBean;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel.BussinessSendModelBuilder;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** The request transport: input checks, local steps, backend errors, cancelling and jumping. */
@RunWith(RobolectricTestRunner.class)
public class CtripServerManagerTest {

    /**
     * Jump target used by several tests, compared with the class name in the next started intent.
     */
    private static final String DETAIL = HotelDetailActivity.class.getName();
    /**
     * Filled by the listener that send() attaches. JUnit creates a new instance for each test, so
     * the list starts empty every time.
     */
    private final List<String> events = new ArrayList<>();
    private CtripBaseActivityV2 activity;

    @Before
    public void setUp() {
        activity = Host.start(CtripBaseActivityV2.class, new Intent());
    }

    @After
    public void tearDown() {
        Host.destroyAll();
    }

    /**
     * Wraps the request in a builder whose interface appends "<name> start", "success", "fail
     * <errorInfo>" or "cancel" to events, so a test can assert the exact callback sequence.
     */
    private BussinessSendModelBuilder send(SenderResultModel request, String name) {
        return new BussinessSendModelBuilder(request).addServerInterface(new BaseServerInterface() {
            public void bussinessStar(SenderResultModel resultModel) {
                events.add(name + " start");
            }

            public void bussinessSuccess(String token, ResponseModel responseModel, boolean isCache) {
                events.add(name + " success");
            }

            public void bussinessFail(String token, ResponseModel responseModel, boolean isCache) {
                events.add(name + " fail " + responseModel.errorInfo);
            }

            public void bussinessCancel(String token, ResponseModel responseModel) {
                events.add(name + " cancel");
            }
        });
    }

    /**
     * Nearby-facility search at the given latitude with a fixed longitude. Per the assertions,
     * latitude "91" fails with "illegal coordinate: 91,116.4103" and "39.9147" succeeds.
     */
    private static SenderResultModel facilities(String lat) {
        return HotelMapSender.getInstance().searchNearbyFacilities(new HotelMapPoiCacheBean(), lat, "116.4103");
    }

    @Test
    public void aRefusedRequestFailsAtOnceALocalStepSucceedsAndJumps() {
        // With no city and empty coordinates the sender's input check refuses the request, so
        // getTargetNow reports start and then fail with the check's error text, and it never
        // jumps.
        SenderResultModel refused = HotelListSender.getInstance().sendGetHotelList(new HotelListCacheBean(), null, "", "",
                null, null, "20250101", "20250102", false, 2, null, null);
        CtripServerManager.getTargetNow(send(refused, "a").setJumpCode(DETAIL).create(), null, activity);
        assertEquals("[a start, a fail a city or a legal position is needed]", events.toString());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

        events.clear();
        // The URL load is a local step that succeeds at once, and the jump then carries
        // setViewData's value into the detail activity's mViewData, which Host.next starts for
        // reading.
        SenderResultModel local = HotelMapSender.getInstance().loadHotelDetailMapFromUrl(new HotelMapPoiCacheBean(), Uri.parse("ctrip://x?c1=a"));
        CtripServerManager.getTargetNow(send(local, "b").setJumpCode(DETAIL).setViewData("data").create(), null, activity);
        assertEquals("[b start, b success]", events.toString());
        assertEquals("data", ((HotelDetailActivity) Host.next(activity)).mViewData);
    }

    @Test
    public void aBackendErrorShowsTheErrorDialogOnlyWhenNobodyListens() {
        SenderResultModel bad = facilities("91");
        // No listener is attached here, so the error appears as a dialog tagged with the token.
        // settle lets the failure reach the main looper before the lookup.
        CtripServerManager.getTargetNow(new BussinessSendModelBuilder(bad).setbIsShowErrorInfo(true).create(), null, activity);
        Host.settle();
        assertTrue(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(bad.getToken())).getDialog().isShowing());

        SenderResultModel heard = facilities("91");
        CtripServerManager.getTargetNow(send(heard, "c").setbIsShowErrorInfo(true).create(), null, activity);
        Host.settle();
        assertEquals("[c start, c fail illegal coordinate: 91,116.4103]", events.toString());
        // With a listener attached, the failure goes to bussinessFail and no dialog is added under
        // the token.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(heard.getToken()));
    }

    @Test
    public void cancellingTheProgressClosesThePageWhenAsked() {
        SenderResultModel request = facilities("39.9147");
        CtripServerManager.getTargetNow(send(request, "d").setbShowProcess(true).setbIsCancleable(true).setbGoBack(true).create(), null, activity);
        // Runs the pending fragment commit so the progress dialog can be found by its token right
        // away.
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment progress = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(request.getToken());
        // the user backs out of the progress dialog before the answer arrives
        progress.onCancel(progress.getDialog());
        Host.settle();
        // The cancel reaches the listener, setbGoBack(true) makes the activity finish, and the
        // progress dialog is gone.
        assertEquals("[d start, d cancel]", events.toString());
        assertTrue(activity.isFinishing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(request.getToken()));
    }

    @Test
    public void aNewerSessionRequestSilencesTheOlderAndJumpFirstOpensAtOnce() {
        SenderResultModel first = facilities("39.9147");
        CtripServerManager.getTargetNow(send(first, "old").create(), null, activity);
        // Registering both tokens under the same session name lets the newer request silence the
        // older one, so "old" gets its start but neither success nor fail.
        activity.cancelOtherSession("session", first.getToken());
        SenderResultModel second = facilities("39.9147");
        CtripServerManager.getTargetNow(send(second, "new").setJumpFirst(true).setJumpCode(DETAIL).create(), null, activity);
        activity.cancelOtherSession("session", second.getToken());
        // With jumpFirst set, the detail page starts before the answer arrives. After settling, no
        // second start follows the success.
        assertEquals(DETAIL, Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Host.settle();
        assertEquals("[old start, new start, new success]", events.toString());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
