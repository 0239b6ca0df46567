/*
 * Base for the app's Robolectric tests. Before each test it resets the static Shared fields,
 * prepares PlayBilling and media playback, and starts a MessengerServer at the live_param URL the
 * app posts to. After each test it stops the receiving threads, cancels chat timers and stops the
 * server. The helpers post requests as another phone would, sign in through the login form, and
 * wait up to WAIT_MILLIS for a screen, toast or text.
 */
package com.ralvelin.activities;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayBilling;
import com.ralvelin.common.Shared;
import com.ralvelin.database.Setup;
import com.ralvelin.net.Web;

import host.Device;
import host.MessengerServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

/** The app under Robolectric with the server stand-in; the device carries out its intents. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Each user has the 0092 form used on the server and the local 03 form used in contacts. For
     * example, 00923001111111 drops "0092" and gains "0" to give 03001111111.
     */
    static final String ALI = "00923001111111", ALI_LOCAL = "03001111111";
    static final String BEA = "00923002222222", BEA_LOCAL = "03002222222";
    /** How long a wait may take, long enough for a loaded machine; a wait ends as soon as its condition holds. */
    static final long WAIT_MILLIS = 60000;

    Device device;
    MessengerServer server;
    String url;

    @Before
    public void startApp() throws Exception {
        // Shared is static and outlives each test in the same JVM, so it is reset before anything
        // launches.
        resetShared();
        PlayBilling.answerPaid(null);
        device = new Device();
        url = text(R.string.live_param);
        server = new MessengerServer().start(url);
        // Every media source reports a 500 ms length and no preparation delay, so sounds can play
        // under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** The state a new process starts with. */
    static void resetShared() {
        Shared.htblGroup.clear();
        Shared.htblContact.clear();
        Shared.iSoundNotify = 2;
        Shared.iPremium = Shared.iUid = Shared.iDailyQuota = Shared.iADailyQuota = 0;
        Shared.iRDailyQuota = Shared.iRActualQuota = 0;
        Shared.iMessageLength_P = 445;
        Shared.iMessageLength_N = Shared.iMessageLength = 125;
        Shared.sCell = Shared.sPassword = Shared.sName = Shared.sURL = Shared.sCurrUser = Shared.sPreScreen = "";
        Shared.bRunning = false;
    }

    @After
    public void stopApp() throws Exception {
        // Cleared first. Then each live poller is interrupted and given at most 5 seconds to end.
        Shared.bRunning = false;
        for (Thread thread : pollers()) {
            thread.interrupt();
            thread.join(5000);
        }
        // Each chat screen's Timer is cancelled so its thread does not run on into the next test.
        for (Activity activity : device.created) {
            if (activity instanceof ChatActivity && ReflectionHelpers.getField(activity, "timer") != null) {
                ((Timer) ReflectionHelpers.getField(activity, "timer")).cancel();
            }
        }
        server.stop();
    }

    /** The receiving service's threads that are alive. */
    static List<Thread> pollers() {
        List<Thread> found = new ArrayList<Thread>();
        // Searches every live thread in the JVM by the suffix of its class name.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().endsWith("RecieveSMSThread")) {
                found.add(thread);
            }
        }
        return found;
    }

    /** Wakes the polling thread from its sleep, so it polls the server at once, as it does every 20 seconds. */
    void poll() {
        for (Thread thread : pollers()) {
            thread.interrupt();
        }
        device.settle();
    }

    /** Another phone registers and confirms an account, with contacts given as name, number. */
    void account(String cell, String password, String name, String... contacts) {
        // Registers the cell and confirms it with the code the server sent. Then it adds each
        // name-number pair to group 1, so ("Bea", BEA_LOCAL) makes one Contacts post. contacts
        // must have an even length, or contacts[i + 1] throws.
        post("Registration", "r", "cell", cell, "password", password, "name", name);
        post("Confirmation", "c", "cell", cell, "password", password, "code", server.codeSentTo(cell));
        for (int i = 0; i < contacts.length; i += 2) {
            post("Contacts", "c", "cell", cell, "password", password, "gid", "1",
                    "cname", contacts[i], "cmobile", contacts[i + 1], "opt", "add");
        }
    }

    String post(String... pairs) {
        List<NameValuePair> p = new ArrayList<NameValuePair>();
        // Arguments are read as key, value pairs, and "source=android" is appended. For example,
        // post("upgrade", "yes") sends upgrade=yes&source=android. The count must be even.
        for (int i = 0; i < pairs.length; i += 2) {
            p.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        }
        p.add(new BasicNameValuePair("source", "android"));
        return Web.postDataResponse(url, p);
    }

    Activity login(String cell, String password) {
        // Reuses the login screen when it is already current; otherwise it launches one.
        Activity login = device.current() instanceof LoginActivity ? device.current()
                : device.launch(LoginActivity.class, new Intent());
        device.type("login_txt_number", cell);
        device.type("login_txt_password", password);
        device.click("login_img_signin", 0);
        return login;
    }

    void signIn(String cell, String password) {
        login(cell, password);
        // Fails the test unless home opens within WAIT_MILLIS.
        assertTrue(waitFor(() -> device.current() instanceof HomeActivity));
    }

    /**
     * Returns true as soon as the condition holds, or false once WAIT_MILLIS has passed.
     */
    boolean waitFor(BooleanSupplier condition) {
        return device.waitFor(condition, WAIT_MILLIS);
    }

    boolean opens(Class<? extends Activity> screen) {
        return waitFor(() -> screen.isInstance(device.current()));
    }

    boolean toasts(int resId) {
        // Compares against the resource's text, not its id.
        return waitFor(() -> ShadowToast.showedToast(text(resId)));
    }

    boolean shows(String text) {
        return waitFor(() -> device.texts().contains(text));
    }

    String text(int resId) {
        return device.app.getString(resId);
    }

    Setup db() {
        return ((RalveLinApplication) device.app).mSetup;
    }
}
