/*
 * Tests the home map screen against the test server. openMap starts a guest map and waits both for
 * plain bikes and for the advert screen request. Later reads of started activities therefore see
 * only what each test triggers. Tests move the rider by setting the mintbike.lat and mintbike.lng
 * system properties, which are cleared after each test. at compares marker positions to within
 * 1e-6 degrees. hasRoute looks for a Polyline overlay, which shows that a route has been drawn.
 */
package com.prinonia.mintbike.model.home.activity;

import static com.prinonia.mintbike.testing.Rider.map;
import static com.prinonia.mintbike.testing.Rider.marker;
import static com.prinonia.mintbike.testing.Rider.markers;
import static com.prinonia.mintbike.testing.Rider.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.prinonia.mintbike.R;
import com.prinonia.mintbike.bean.ElectronicFencesVehicles.EnclosureListBean;
import com.prinonia.mintbike.model.personal.activity.AdvertActivity;
import com.prinonia.mintbike.testing.Host;
import com.prinonia.mintbike.testing.Rider;
import com.prinonia.mintbike.testing.Waits;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home map: the rider, the vehicles around, their panels, filter, search, advert, service, exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void riderBack() {
        // System properties are process-wide, so leaving them set would move the rider in every
        // later test.
        System.clearProperty("mintbike.lat");
        System.clearProperty("mintbike.lng");
    }

    static MainActivity openMap() throws Exception {
        Host.setUp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Waits.until(() -> !markers(map(main), "BicycleListBean").isEmpty());
        // getNextStartedActivity also removes the advert request from the queue, so later reads of
        // started activities do not see it.
        Waits.until(() -> shadowOf(main).getNextStartedActivity() != null); // the advert: its own test
        return main;
    }

    static boolean hasRoute(BaiduMap map) {
        return map.getOverlays().stream().anyMatch(Polyline.class::isInstance);
    }

    static boolean at(Marker m, double lat, double lng) {
        // 1e-6 degrees of latitude is about 0.1 m, so this checks for the same point rather than a
        // nearby one.
        return Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lng) < 1e-6;
    }

    @Test
    public void mapShowsTheRiderTheVehiclesAroundAndTheirPanels() throws Exception {
        MainActivity main = openMap();
        BaiduMap map = map(main);
        // The first marker drawn is the rider's own position.
        assertTrue(at(markers(map, null).get(0), 30.2741, 120.1551));
        assertEquals(4, markers(map, "BicycleListBean").size());
        assertEquals(3, markers(map, "HelpBicycleListBean").size());
        assertEquals(3, markers(map, "EnclosureListBean").size());

        // The e-bike filter hides plain bikes and keeps e-bikes. The plain-bike filter does the
        // reverse, and "all" shows both again.
        main.findViewById(R.id.rbtn_moped).performClick();
        assertEquals(0, markers(map, "BicycleListBean").size());
        assertEquals(3, markers(map, "HelpBicycleListBean").size());
        main.findViewById(R.id.rbtn_non_moped).performClick();
        assertEquals(4, markers(map, "BicycleListBean").size());
        assertEquals(0, markers(map, "HelpBicycleListBean").size());
        main.findViewById(R.id.rbtn_all).performClick();

        map.performMarkerClick(marker(map, "BicycleListBean", "ba0eb38b6"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.appointment_car_ReLayout).getVisibility());
        assertEquals("体育场路与延安路口", text(main, R.id.loca_address_tx));
        assertEquals("1.0", text(main, R.id.tx_price));
        assertEquals("36", text(main, R.id.tx_Distance));
        assertEquals("1", text(main, R.id.tx_WalkingTime));
        assertEquals("车辆类型：非助力车", text(main, R.id.tx_bikeType));
        assertEquals("车辆编号：ba0eb38b6", text(main, R.id.tx_bikeNumber));
        // The route is requested when the marker is tapped and drawn later, so it is waited for.
        Waits.until(() -> hasRoute(map));

        map.performMarkerClick(marker(map, "HelpBicycleListBean", "5a7c2e8f4"));
        assertEquals("车辆类型：助力车", text(main, R.id.tx_bikeType));
        assertEquals("2.0", text(main, R.id.tx_price));

        map.performMarkerClick(marker(map, "EnclosureListBean", "凤起路地铁站B口停车点"));
        // A beacon's panel shows the count of each bike type instead of a bike number.
        assertEquals(View.VISIBLE, main.findViewById(R.id.radio_bikeType).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tx_bikeNumber).getVisibility());
        assertEquals("E-bikes: 1辆", text(main, R.id.rabtn_HelpBike));
        assertEquals("非助力车：1辆", text(main, R.id.rabtn_Bike));
        Waits.until(() -> hasRoute(map));

        // A tap on empty map closes the vehicle panel.
        map.performMapClick(new LatLng(30.2745, 120.1545));
        assertEquals(View.GONE, main.findViewById(R.id.appointment_car_ReLayout).getVisibility());
    }

    @Test
    public void afterLoginTheNewMapDrawsWhatItsFilterShows() throws Exception {
        // The guest screen's filter is left on e-bikes. The new screen after login must still
        // start on "all" and draw plain bikes too.
        openMap().findViewById(R.id.rbtn_moped).performClick(); // a guest shows e-bikes only, then logs in
        Host.logIn(Rider.PHONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Waits.until(() -> !markers(map(main), "HelpBicycleListBean").isEmpty());
        assertTrue(((RadioButton) main.findViewById(R.id.rbtn_all)).isChecked());
        assertEquals(4, markers(map(main), "BicycleListBean").size());
    }

    @Test
    public void refreshLocateAndADragOfMoreThan500mReload() throws Exception {
        MainActivity main = openMap();
        BaiduMap map = map(main);
        main.findViewById(R.id.refresh_data_btn).performClick();
        // Refresh clears the markers at once, and the reload then fills them again.
        assertTrue(markers(map, "BicycleListBean").isEmpty());
        Waits.until(() -> !markers(map, "BicycleListBean").isEmpty());

        System.setProperty("mintbike.lat", "30.2760");
        System.setProperty("mintbike.lng", "120.1570");
        main.findViewById(R.id.homelocation_btn).performClick();
        // The rider marker moves to the new position, and the vehicles reload around it.
        Waits.until(() -> at(markers(map, null).get(0), 30.2760, 120.1570) && !markers(map, "BicycleListBean").isEmpty());

        int before = map.getOverlays().size();
        // 30.2790 is 0.003 degrees north of 30.2760, about 333 m. That is under 500 m, so nothing
        // reloads and the overlay count stays the same.
        map.performMapStatusChange(MapStatusUpdateFactory.newLatLng(new LatLng(30.2790, 120.1570)));
        assertEquals(before, map.getOverlays().size());
        // This move is 0.014 degrees north (about 1.5 km) and 0.018 degrees east, well over 500 m.
        // The bikes therefore reload around the new map centre, and the Location marker now sits
        // there.
        map.performMapStatusChange(MapStatusUpdateFactory.newLatLng(new LatLng(30.2900, 120.1750)));
        Waits.until(() -> !markers(map, "BicycleListBean").isEmpty());
        // The lookup names a bike from the reload around the new centre.
        marker(map, "BicycleListBean", "1c8f5b2d9");
        assertTrue(at(marker(map, "Location", "Location"), 30.2900, 120.1750));
    }

    @Test
    public void aRefreshOfTheLoggedInRiderLocatesAgainAfterTheBalance() throws Exception {
        Host.setUp();
        Host.logIn(Rider.PHONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BaiduMap map = map(main);
        Waits.until(() -> !markers(map, "BicycleListBean").isEmpty());
        System.setProperty("mintbike.lat", "30.2760");
        System.setProperty("mintbike.lng", "120.1570");
        // A logged-in refresh reads the balance first and then locates again, so the Location
        // marker moves to the new coordinates.
        main.findViewById(R.id.refresh_data_btn).performClick();
        Waits.until(() -> markers(map, "Location").stream().anyMatch(m -> at(m, 30.2760, 120.1570)));
    }

    @Test
    public void aMapWithoutLocationPermissionClosesWithoutUnbindingAndLeavesEventBus() throws Exception {
        Host.setUp();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION); // so the Bluetooth service is never bound
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true); // as a phone answers an unbind of what is not bound
        ActivityController<MainActivity> map = Robolectric.buildActivity(MainActivity.class).setup();
        // Destroying the screen must not unbind the service it never bound, since the shadow would
        // then throw. It must also unregister the screen from EventBus.
        map.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(map.get()));
    }

    @Test
    public void placeSearchRecentresTheMapAndReloadsAroundThePlace() throws Exception {
        MainActivity main = openMap();
        BaiduMap map = map(main);
        main.findViewById(R.id.title_right_iv).performClick();
        // peek, unlike get, leaves the request in the queue, so the following Host.next can still
        // take it as the next screen.
        Intent request = shadowOf(main).peekNextStartedActivity();
        assertEquals(30.2741, request.getDoubleExtra("latitude", 0), 1e-6);
        // The search screen is opened with the rider's own position.
        assertEquals(120.1551, request.getDoubleExtra("lontitude", 0), 1e-6);
        SearchBeaconActivity search = (SearchBeaconActivity) Host.next();
        ((TextView) search.findViewById(R.id.et_search_beacon)).setText("大学北门");
        search.findViewById(R.id.btn_search_beacon).performClick();
        RecyclerView list = search.findViewById(R.id.rv_search_beacon);
        // More than one row is waited for, and then the first row is chosen.
        Waits.until(() -> list.getChildCount() > 1);
        list.getChildAt(0).performClick();
        assertTrue(search.isFinishing());
        // The search result is handed to the map by the test, paired with the request that opened
        // the search.
        shadowOf(main).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());

        // Choosing the place moves the Location marker to that place.
        assertTrue(at(marker(map, "Location", "Location"), 30.2840, 120.1580));
        Waits.until(() -> !markers(map, "EnclosureListBean").isEmpty());
        // the beacon XB003 lies 587 m from the place, 719 m from the rider
        EnclosureListBean xb003 = (EnclosureListBean) marker(map, "EnclosureListBean", "环城北路东段停车点")
                .getExtraInfo().get("EnclosureListBean");
        // A result within 5 m of 587 shows that the distance is measured from the searched place,
        // not from the rider.
        assertEquals(587, xb003.getDistance(), 5);
    }

    @Test
    public void advertFromTheServerOpensFullScreenAndCloses() throws Exception {
        Host.setUp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The advert request is waited for without being removed, so Host.next can take it as the
        // next screen.
        Waits.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity advert = Host.next();
        assertTrue(advert instanceof AdvertActivity);
        assertTrue(advert.getIntent().getStringExtra("advertPhotoUrl").endsWith("/pic/advert.png"));
        assertTrue((advert.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ImageView image = advert.findViewById(R.id.iv_advert_image);
        // The advert image loads from its URL after the screen has opened.
        Waits.until(() -> image.getDrawable() != null);
        advert.findViewById(R.id.ib_back_advert).performClick();
        assertTrue(advert.isFinishing());
    }

    @Test
    public void customerServiceCallsAndTwoBackPressesLeaveTheApp() throws Exception {
        MainActivity main = openMap();
        main.findViewById(R.id.MainCallCustomerBtn).performClick();
        // Confirming the dialog issues ACTION_CALL to the service number.
        ShadowDialog.getLatestDialog().findViewById(R.id.call_sureBtn).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());

        main.findViewById(R.id.title_left_iv).performClick(); // the menu: the login screen for a guest
        Activity login = Host.next();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows a warning, and the screen stays open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A second press finishes both the map and the login screen opened above it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(login.isFinishing());
        assertTrue(main.isFinishing());
    }
}
