/*
 * Drives the RNSnapecgRecorder module and its RNEcgBrowser view through a Bridge, against a
 * recorder described in a JSON file. Tests cover init and finish, register and login, discovery,
 * connect and device info, recording, PNG export geometry and live drawing. Progress arrives as
 * SnapEcgEvent events, each payload holding a numeric state and a msg map. Helpers collect those
 * states in order, connect, record for 2.5 s and probe rendered pixels in millimetres derived from
 * the display density.
 */
package com.syvaria.rn.plugins.snapecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.syvaria.testing.Bridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RNSnapecgRecorderPackageTest {
    private static final String MAC = "00:11:22:33:44:55";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Bridge bridge;

    /** A recorder of 2 s at 50 Hz: flat, with a 1 mV spike at 0.2 s and a -1 mV trough at 0.6 s of each second. */
    @Before
    public void setUp() throws Exception {
        int[] samples = new int[100];
        for (int i = 0; i < samples.length; i++) {
            // i % 50 is the position within each second, so index 10 is 0.2 s and 30 is 0.6 s,
            // e.g. i = 60 is the second second's spike.
            samples[i] = i % 50 == 10 ? 1000 : i % 50 == 30 ? -1000 : 0;
        }
        // Two heart rates, 60 and 66, for two seconds of samples; the second -30002 record event
        // reports 66.
        JSONObject recorder = new JSONObject().put("mac", MAC).put("name", "T1").put("serial", "SN1").put("rssi", -60)
                .put("sample", 50).put("battery", 77).put("samples", new JSONArray(samples)).put("heartRates", new JSONArray(new int[]{60, 66}));
        File file = folder.newFile("recorder.json");
        Files.write(file.toPath(), recorder.toString().getBytes(StandardCharsets.UTF_8));
        // Set before the Bridge is built, so the path is in place from the first module call.
        System.setProperty("ecg.recorder", file.getPath());
        bridge = new Bridge(new RNSnapecgRecorderPackage());
    }

    private Bridge.Result call(String method, Object... args) throws Exception {
        // Arguments pass to the bridge as JSON values in order, e.g. connect gets MAC then 1.
        return bridge.call("RNSnapecgRecorder", method, args);
    }

    private List<Integer> states(String eventType) {
        List<Integer> states = new ArrayList<>();
        for (ReadableMap event : bridge.events("SnapEcgEvent", eventType)) {
            // Keeps only each payload's numeric state, in emission order.
            states.add(event.getMap("payload").getInt("state"));
        }
        return states;
    }

    private ReadableMap msg(String eventType, int index) {
        // index counts only events of the given type.
        return bridge.events("SnapEcgEvent", eventType).get(index).getMap("payload").getMap("msg");
    }

    private void connect() throws Exception {
        call("init", "key", "secret");
        // The connect result is not checked here; tests that care read the ConnectEvent states.
        call("connect", MAC, 1);
    }

    private void record() throws Exception {
        connect();
        call("startRecord", "MANUAL");
        // 2.5 s covers both seconds of samples, so the record has ended before the export or pixel
        // checks.
        bridge.waitFor(2500);
    }

    private Bitmap export(JSONObject params) throws Exception {
        // Adds fixed patient fields to the caller's params object itself, then decodes the PNG at
        // the resolved path.
        String path = call("exportImage", params.put("name", "Li").put("hr", "60").put("gender", "F").put("age", "40")).map().getString("path");
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Scans one pixel row at yMM between two x positions given in millimetres, and any pixel with
     * red below 100 counts as ink. E.g. with pxPerMM 6.3, 4 to 6 mm covers x 25 through 37.
     */
    private static boolean dark(Bitmap bitmap, float xFromMM, float xToMM, float yMM, float pxPerMM) {
        for (int x = Math.round(xFromMM * pxPerMM); x < xToMM * pxPerMM; x++) {
            if (Color.red(bitmap.getPixel(x, Math.round(yMM * pxPerMM))) < 100) return true;
        }
        return false;
    }

    private View liveView() throws Exception {
        // View tag 1 is set up by props as the JS side would send them. Grid, standard rectangle
        // and speed/gain marks are hidden, so the red count measures the trace drawn in #FF0000.
        View view = bridge.host.createView("RNEcgBrowser", "1");
        bridge.host.setProp("1", "sample", 50);
        bridge.host.setProp("1", "ecgColor", "#FF0000");
        bridge.host.setProp("1", "gridVisible", false);
        bridge.host.setProp("1", "standRectVisible", false);
        bridge.host.setProp("1", "speedGainVisible", false);
        // Laid out by hand at 400 by 200, matching the bitmap redPixels draws into.
        view.layout(0, 0, 400, 200);
        return view;
    }

    /**
     * Counts strongly red pixels, with red above 200 and green below 80, after drawing the view
     * into a 400 by 200 bitmap.
     */
    private static int redPixels(View view) {
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int red = 0;
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 200; y++) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.red(pixel) > 200 && Color.green(pixel) < 80) red++;
            }
        }
        return red;
    }

    @Test
    public void initIsRefusedTwiceUntilFinish() throws Exception {
        assertTrue(call("init", "key", "secret").resolved);
        // A second init before finish rejects, with -10001 in the message rather than the code.
        assertEquals("-10001", call("init", "key", "secret").message);
        assertTrue(call("finish").resolved);
        assertTrue(call("init", "key", "secret").resolved);
    }

    @Test
    public void registerKeepsTheAccount() throws Exception {
        call("init", "key", "secret");
        assertTrue(call("register", new JSONObject("{userName:'j7',password:'pw',age:40,sex:'F',phone:'1',email:'e'}")).resolved);
        // Login succeeds with the password just registered.
        assertTrue(call("login", "j7", "pw").resolved);
    }

    @Test
    public void loginChecksThePasswordAndLogoutResolves() throws Exception {
        call("init", "key", "secret");
        call("register", new JSONObject("{userName:'j8',password:'pw'}"));
        // A wrong password gives 20002 and an unknown user gives 20001, both in the message.
        assertEquals("20002", call("login", "j8", "wrong").message);
        assertEquals("20001", call("login", "nobody", "pw").message);
        assertTrue(call("login", "j8", "pw").resolved);
        assertTrue(call("logout").resolved);
    }

    @Test
    public void discoveryFindsTheRecorder() throws Exception {
        call("init", "key", "secret");
        assertTrue(call("discovery").resolved);
        // Three discovery states in order, and the recorder's details are in the middle event's
        // msg.
        assertEquals(Arrays.asList(-40001, -40002, -40003), states("DiscoveryEvent"));
        assertEquals(MAC, msg("DiscoveryEvent", 1).getString("mac"));
        assertEquals("T1", msg("DiscoveryEvent", 1).getString("name"));
        assertEquals(-60, msg("DiscoveryEvent", 1).getInt("rssi"));
    }

    @Test
    public void connectMakesTheRecorderReadyUntilClose() throws Exception {
        connect();
        // Two connect states, the second carrying the recorder's serial and sample rate.
        assertEquals(Arrays.asList(-20002, -20005), states("ConnectEvent"));
        assertEquals("SN1", msg("ConnectEvent", 1).getString("deviceSN"));
        assertEquals(50, msg("ConnectEvent", 1).getInt("sample"));
        // isConnected resolves a bare boolean, not a map.
        assertEquals(true, call("isConnected").value);
        assertTrue(call("close").resolved);
        assertEquals(false, call("isConnected").value);
    }

    @Test
    public void deviceInfoIsWhatTheRecorderReported() throws Exception {
        connect();
        ReadableMap info = call("getDeviceInfo").map();
        assertEquals("SN1", info.getString("deviceSN"));
        assertEquals(77, info.getInt("battery"));
        assertEquals(50, info.getInt("sample"));
    }

    @Test
    public void recordStreamsHeartRatesAndEndsWhenTheSamplesRunOut() throws Exception {
        connect();
        // An unknown record mode rejects with code err.
        assertEquals("err", call("startRecord", "SOMETIMES").code);
        assertTrue(call("startRecord", "MANUAL").resolved);
        bridge.waitFor(2500);
        // A start state, one -30002 per second of samples, then an end state once the samples run
        // out.
        assertEquals(Arrays.asList(-30005, -30002, -30002, -30004), states("RecordEvent"));
        assertEquals(66, msg("RecordEvent", 2).getInt("hr"));
        assertTrue(call("stopRecord").resolved);
    }

    @Test
    public void exportImageDrawsTheRecordOnTheGrid() throws Exception {
        call("init", "key", "secret");
        // Exporting before any record exists rejects with -10003.
        assertEquals("-10003", call("exportImage", new JSONObject("{startTime:0}")).message);
        record();
        Bitmap png = export(new JSONObject("{startTime:1}"));
        // Pixels per millimetre are the density's dpi divided by 25.4, e.g. 160 dpi gives about
        // 6.3.
        float mm = bridge.context.getResources().getDisplayMetrics().densityDpi / 25.4f;
        // The first row's baseline is 25 mm down; the window's spike at 0.2 s reaches 10 mm above it at 5 mm.
        assertTrue(dark(png, 4, 6, 20, mm));
        // The spike at 0.2 s landing at 5 mm means 25 mm per second, so the 0.6 s trough falls at
        // 15 mm below the baseline. That leaves the row 5 mm above the baseline clear from 10 to
        // 25 mm.
        assertTrue(!dark(png, 10, 25, 20, mm));
        // At 52.5 mm down, the 10 mm column lies on a reddish grid line, while 12.5 mm lies
        // between lines and is pure white.
        int onGrid = png.getPixel(Math.round(10 * mm), Math.round(52.5f * mm));
        assertTrue(Color.red(onGrid) - Color.green(onGrid) > 40);
        assertEquals(Color.WHITE, png.getPixel(Math.round(12.5f * mm), Math.round(52.5f * mm)));
    }

    @Test
    public void exportHeightIsThirtyMillimetresEachFullTenSecondsPlusThirtyAndHoldsTheTrace() throws Exception {
        record();
        Bitmap png = export(new JSONObject("{startTime:0,duration:25}"));
        float mm = bridge.context.getResources().getDisplayMetrics().densityDpi / 25.4f;
        // At 25 mm per second, 10 s spans 250 mm. 25 s holds two full ten-second blocks, so the
        // height is 2 × 30 + 30 = 90 mm.
        assertEquals(Math.round(250 * mm), png.getWidth());
        assertEquals(Math.round(90 * mm), png.getHeight());
        // A 5 s strip is one 30 mm row with no room for the patient band: its baseline is 15 mm down and the
        // troughs at 15 mm and 40 mm reach 10 mm below it.
        png = export(new JSONObject("{startTime:0,duration:5}"));
        // 5 s holds no full ten-second block, so the height is 0 × 30 + 30 = 30 mm.
        assertEquals(Math.round(30 * mm), png.getHeight());
        assertTrue(dark(png, 14, 16, 24, mm));
        assertTrue(dark(png, 39, 41, 24, mm));
    }

    @Test
    public void registerTreatsAnExistingUserAsDoneAndRejectsOtherRefusals() throws Exception {
        call("init", "key", "secret");
        call("register", new JSONObject("{userName:'twice',password:'pw'}"));
        // Registering a taken name resolves even with a different password, while an empty
        // password rejects with 30002.
        assertTrue(call("register", new JSONObject("{userName:'twice',password:'other'}")).resolved);
        assertEquals("30002", call("register", new JSONObject("{userName:'nopw',password:''}")).message);
    }

    @Test
    public void clearEcgBrowserStopsTheLiveDrawing() throws Exception {
        View view = liveView();
        call("init", "key", "secret");
        // With clearEcgBrowser called before recording, nothing red is drawn even after 2.5 s of
        // samples.
        assertTrue(call("clearEcgBrowser").resolved);
        record();
        assertEquals(0, redPixels(view));
    }

    @Test
    public void ecgBrowserDrawsTheLiveSamplesUntilClearEcg() throws Exception {
        View view = liveView();
        record();
        assertTrue(redPixels(view) > 0);
        // A removed prop arrives as null and leaves the view as it was
        for (String prop : new String[]{"ecgColor", "tagColor", "gridColor", "speedGain", "standLineColor"}) {
            bridge.host.setProp("1", prop, JSONObject.NULL);
        }
        assertTrue(redPixels(view) > 0);
        // The clearECG view command wipes the drawn trace.
        bridge.host.command("1", "clearECG");
        assertEquals(0, redPixels(view));
    }
}
