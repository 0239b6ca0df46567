/*
 * Stand-in for the Android host around the app under Robolectric, where startActivity and
 * startService only record their intents. Device carries them out as the system would: it
 * builds the activity or service an intent names, keeps the back stack, pauses, resumes and
 * destroys screens, hands a result back to the screen that asked for it, and lists intents meant
 * for other apps. It also reads what a screen shows, and draws it to a PNG.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class Device {

    private static class Screen {
        ActivityController<? extends Activity> controller;
        Screen caller;
        Intent intent;
        int requestCode;
        boolean resumed;
        boolean stopped;
    }

    public final Application app = RuntimeEnvironment.getApplication();
    /** Intents meant for other apps (web pages, mail), which this host does not open. */
    public final List<Intent> outside = new ArrayList<>();
    /** Every activity the host has built. */
    public final List<Activity> created = new ArrayList<>();
    private final Deque<Screen> stack = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** How many times a service has been started. */
    public int serviceStarts;

    public Device() {
        // the phone's networks carry their type names, as on a device (the mobile one is connected)
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    public Activity launch(Class<? extends Activity> cls, Intent intent) {
        intent.setClass(app, cls);
        open(intent, -1);
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    public Service service(Class<? extends Service> cls) {
        ServiceController<? extends Service> controller = services.get(cls.getName());
        return controller == null ? null : controller.get();
    }

    /** Runs the main looper and carries out what the app asked of the host, until nothing is left. */
    public void settle() {
        boolean again = true;
        while (again) {
            shadowOf(Looper.getMainLooper()).idle();
            again = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                startService(intent);
                again = true;
            }
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
                if (controller != null) {
                    controller.destroy();
                }
                again = true;
            }
            // The started list is the one instrumentation's, so it is read even when the starter has closed.
            ShadowActivity.IntentForResult started = created.isEmpty() ? null
                    : shadowOf(created.get(0)).getNextStartedActivityForResult();
            if (started != null) {
                shadowOf(app).getNextStartedActivity();
                open(started.intent, started.requestCode);
                again = true;
            }
            again |= closeFinished();
        }
    }

    /** Settles the device until the condition holds; false when it did not within the time. */
    public boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            settle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public void pause(long millis) {
        waitFor(() -> false, millis);
    }

    public void back() {
        current().onBackPressed();
        settle();
    }

    /** Taps the newest notification, as a user does in the notification shade. */
    public boolean tapNotification() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        if (all.isEmpty()) {
            return false;
        }
        // The notification stays listed after the tap even when it is auto-cancel, whereas a
        // phone's notification shade would remove it.
        all.get(all.size() - 1).contentIntent.send();
        settle();
        return true;
    }

    private void open(Intent intent, int requestCode) {
        // Android resolves an intent without a component to an app that handles it; here such an
        // intent, or one for another package, is only recorded in outside.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            outside.add(intent);
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Screen caller = stack.peek();
        // Flags other than FLAG_ACTIVITY_CLEAR_TOP, such as single-top or new-task, are ignored
        // and a new activity is always built, whereas Android hands a single-top intent to the
        // existing top activity through onNewIntent.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // an earlier screen of this class is closed with every screen above it
            Screen earlier = null;
            for (Screen s : stack) {
                if (earlier == null && s.controller.get().getClass() == cls) {
                    earlier = s;
                }
            }
            while (earlier != null) {
                Screen s = stack.pop();
                close(s);
                if (s == earlier) {
                    earlier = null;
                }
            }
        }
        Screen previous = stack.peek();
        if (previous != null && previous.resumed) {
            previous.controller.pause();
            previous.resumed = false;
        }
        Screen screen = new Screen();
        screen.caller = caller;
        screen.intent = intent;
        screen.requestCode = requestCode;
        screen.controller = Robolectric.buildActivity(cls, intent).setup();
        created.add(screen.controller.get());
        screen.resumed = true;
        if (previous != null && !previous.stopped) {
            previous.controller.stop();
            previous.stopped = true;
        }
        stack.push(screen);
    }

    private boolean closeFinished() {
        boolean closed = false;
        for (Screen s : new ArrayList<>(stack)) {
            if (s.controller.get().isFinishing()) {
                stack.remove(s);
                close(s);
                closed = true;
                if (s.requestCode >= 0 && stack.contains(s.caller)) {
                    ShadowActivity finished = shadowOf(s.controller.get());
                    shadowOf(s.caller.controller.get()).receiveResult(s.intent, finished.getResultCode(), finished.getResultIntent());
                }
            }
        }
        if (closed && !stack.isEmpty() && !stack.peek().resumed) {
            stack.peek().controller.restart().resume();
            stack.peek().resumed = true;
            stack.peek().stopped = false;
        }
        return closed;
    }

    private void close(Screen s) {
        if (s.resumed) {
            s.controller.pause();
        }
        if (!s.stopped) {
            s.controller.stop();
        }
        s.controller.destroy();
    }

    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, controller);
        }
        // The start id counts the starts of all services together, while Android numbers them for
        // each service separately.
        controller.startCommand(0, ++serviceStarts);
    }

    // ---- reading the screen, as a user does ----

    public View find(String idName, int index) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        List<View> found = new ArrayList<>();
        collect(root(), id, found);
        return index < found.size() ? found.get(index) : null;
    }

    public void type(String idName, String text) {
        ((TextView) find(idName, 0)).setText(text);
        settle();
    }

    /** Clicks a view; on a text with a link in it, the link. */
    public void click(String idName, int index) {
        View view = find(idName, index);
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) view).getText();
            ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
            if (links.length > 0) {
                links[0].onClick(view);
                settle();
                return;
            }
        }
        view.performClick();
        settle();
    }

    /** Taps row position of a list or grid. */
    public void item(String idName, int position) {
        AdapterView<?> list = (AdapterView<?>) find(idName, 0);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    /** The texts a user sees on the screen and on a dialog over it, one per line. */
    public String texts() {
        StringBuilder out = new StringBuilder();
        describe(root(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("-- dialog --\n");
            describe(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    public void screenshot(File file) throws IOException {
        View view = root();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private View root() {
        return current().getWindow().getDecorView();
    }

    private void collect(View view, int id, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = (view.getId() >>> 24) == 0x7f ? idName(view.getId()) : "";
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            out.append("[").append(name).append(": ")
                    .append(edit.length() > 0 ? edit.getText() : "(" + edit.getHint() + ")").append("]\n");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.append(view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "(x) " : "( ) ") : "").append(((TextView) view).getText()).append(view.isClickable() && !name.isEmpty() ? "  <" + name + ">" : "").append('\n');
        } else if (view instanceof ImageView && !name.isEmpty() && view.hasOnClickListeners()) {
            out.append("<").append(name).append(">\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private String idName(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "";
        }
    }
}
