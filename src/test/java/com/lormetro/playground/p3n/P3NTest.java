/*
 * Robolectric tests of PFP3NController's web view ads and device queries on a French portrait
 * phone of 360 by 640 dp at xhdpi, which is 720 by 1280 pixels. Each test calls start, which first
 * dismisses any shown web view through the static controller and then builds a fresh HotelDash
 * activity. show presents an ad of the given type with fixed HTML and base URL, then returns the
 * fragment tagged P3NFragment. link hands a URL to that fragment's WebViewClient as if the user
 * had followed it, and returns whether the client took over the load.
 */
package com.lormetro.playground.p3n;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup.MarginLayoutParams;
import android.webkit.WebView;

import com.lormetro.playground.Engine;
import com.lormetro.playground.hoteldash.HotelDash;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-w360dp-h640dp-xhdpi")
public class P3NTest {
    HotelDash a;

    Fragment show(String type) {
        PFP3NController.presentWebView(type, 0, 0, 0, 0);
        PFP3NController.loadHTMLAndBaseURL("<p>ad</p>", "http://ads/");
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentByTag("P3NFragment");
    }

    boolean link(Fragment f, String url) {
        WebView w = ReflectionHelpers.getField(f, "mWebView");
        boolean done = shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
        shadowOf(Looper.getMainLooper()).idle();
        return done;
    }

    void start() {
        PFP3NController.dismissWebView();
        shadowOf(Looper.getMainLooper()).idle();
        a = Robolectric.buildActivity(HotelDash.class).setup().get();
    }

    @Test
    public void bannerShowsAtTheBottomAndItsLinksCloseIt() {
        start();
        Fragment f = show("banner");
        WebView w = ReflectionHelpers.getField(f, "mWebView");
        assertEquals("<p>ad</p>", shadowOf(w).getLastLoadDataWithBaseURL().data);
        MarginLayoutParams p = (MarginLayoutParams) f.getView().getLayoutParams();
        // At xhdpi's 2x density, 144 px is 72 dp. A top margin of 1280 - 144 = 1136 puts the
        // banner's bottom on the screen's bottom edge.
        assertEquals(144, p.height);
        assertEquals(1280 - 144, p.topMargin);

        // The close link must be consumed by the client, not loaded. The metric it sends names the
        // ad type that was closed.
        assertTrue(link(f, "http://ads/close"));
        assertNull(a.getSupportFragmentManager().findFragmentByTag("P3NFragment"));
        assertEquals("sendP3NMetric(Closed_P3N_Ad, banner)", Engine.log().get(Engine.log().size() - 1));

        // Closing a pgaToBanner ad, unlike a plain banner, ends with a new banner request logged
        // after its close metric.
        link(show("pgaToBanner"), "http://ads/close");
        assertTrue(Engine.log().contains("sendP3NMetric(Closed_P3N_Ad, pgaToBanner)"));
        assertEquals("makeP3NRequest(banner)", Engine.log().get(Engine.log().size() - 1));

        f = show("banner");
        // The moregames link takes the ad down as well, and requests a more_games ad as its last
        // logged step.
        link(f, "http://ads/moregames");
        assertFalse(f.isAdded());
        assertEquals("makeP3NRequest(more_games)", Engine.log().get(Engine.log().size() - 1));
    }

    @Test
    public void clickLinkOpensTheGameInPlay() throws Exception {
        start();
        // Port 0 lets the system pick a free port. The handler answers every path with the same
        // Play Store web URL for the click link to resolve to.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", x -> {
            byte[] b = "https://play.google.com/store/apps/details?id=com.example.game".getBytes();
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        s.start();
        try {
            link(show("banner"), "http://127.0.0.1:" + s.getAddress().getPort() + "/click");
            Engine.settle(2);
        } finally {
            s.stop(0);
        }
        assertEquals("market://details?id=com.example.game",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // The server has already been stopped by the finally block, so this click gets no answer
        // and no activity is started.
        link(show("banner"), "http://127.0.0.1:" + s.getAddress().getPort() + "/click");
        Engine.settle(2);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void answersFromTheDisplayAndDevice() {
        start();
        assertEquals("portrait", PFP3NController.getDeviceOrientation());
        assertEquals(720, PFP3NController.getDeviceWidth());
        assertEquals(1280, PFP3NController.getDeviceHeight());
        assertEquals("phone", PFP3NController.getDeviceModel());
        assertEquals("15", PFP3NController.getDeviceOSVersion());
        assertEquals("fr", PFP3NController.getLanguageCode());
        assertEquals("android", PFP3NController.getDeviceOS());
        // A leading + changes only the orientation and keeps fr and xhdpi. The next call must
        // report the new orientation, not the one read before.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals("landscape", PFP3NController.getDeviceOrientation());
    }
}
