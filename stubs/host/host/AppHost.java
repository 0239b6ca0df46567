/*
 * The start: runs the app under Robolectric as a phone would, with the messenger server
 * stand-in, and lets a user drive it with one command per line, from standard input or from
 * the file named by -Dhost.script. After each command it prints what opened (the screen and its
 * texts, toasts, links to other apps) and saves a screenshot under target/screens.
 *
 *   type <id> <text>   click <id> [n]   item <id> <row>   select <id> <text>   check <id> <n>
 *   menu <id>   dialog yes|no   back   notification   wait <seconds>   show   quit
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralvelin.activities.R;
import com.ralvelin.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    private Device device;
    private int shot, toasts, notifications, outside;

    @Test
    public void run() throws Exception {
        device = new Device();
        MessengerServer server = new MessengerServer().start(device.app.getString(R.string.live_param));
        // the notification sound: the host plays it as a half-second sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        try {
            device.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
            show();
            device.waitFor(() -> !(device.current() instanceof SplashActivity), 10000);
            show();
            String script = System.getProperty("host.script", "");
            BufferedReader in = new BufferedReader(script.isEmpty()
                    ? new InputStreamReader(System.in) : new FileReader(script));
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                    System.out.println("> " + line.trim());
                    run(line.trim().split("\\s+", 3));
                }
            }
        } finally {
            server.stop();
        }
    }

    private void run(String[] cmd) throws Exception {
        try {
            switch (cmd[0]) {
                case "type":
                    device.type(cmd[1], cmd.length > 2 ? cmd[2] : "");
                    break;
                case "click":
                    device.click(cmd[1], cmd.length > 2 ? Integer.parseInt(cmd[2]) : 0);
                    break;
                case "check":
                    ((ViewGroup) device.find(cmd[1], 0)).getChildAt(Integer.parseInt(cmd[2])).performClick();
                    break;
                case "item":
                    device.item(cmd[1], Integer.parseInt(cmd[2]));
                    break;
                case "select":
                    Spinner spinner = (Spinner) device.find(cmd[1], 0);
                    for (int i = 0; i < spinner.getCount(); i++) {
                        if (spinner.getItemAtPosition(i).toString().equals(cmd[2])) {
                            spinner.setSelection(i);
                        }
                    }
                    break;
                case "menu":
                    // clickMenuItem calls the activity's item handler directly with an item of
                    // that id, so the menu need not be open or contain it, unlike a phone.
                    shadowOf(device.current()).clickMenuItem(
                            device.app.getResources().getIdentifier(cmd[1], "id", device.app.getPackageName()));
                    break;
                case "dialog":
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    ((AlertDialog) dialog).getButton(cmd[1].equals("yes")
                            ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                    break;
                case "back":
                    device.back();
                    break;
                case "notification":
                    if (!device.tapNotification()) {
                        System.out.println("no notification");
                    }
                    break;
                case "wait":
                    device.pause(Long.parseLong(cmd[1]) * 1000);
                    break;
                case "show":
                    break;
                default:
                    System.out.println("unknown command: " + cmd[0]);
                    return;
            }
        } catch (RuntimeException e) {
            System.out.println("could not do that here: " + e);
        }
        // let the server's answers arrive before showing what they did
        device.pause(1500);
        show();
    }

    private void show() throws Exception {
        List<Toast> shown = shadowOf(device.app).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
        }
        List<Notification> notes = shadowOf((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (; notifications < notes.size(); notifications++) {
            System.out.println("notification: " + notes.get(notifications).tickerText);
        }
        for (; outside < device.outside.size(); outside++) {
            System.out.println("opens in another app: " + device.outside.get(outside));
        }
        String name = device.current().getClass().getSimpleName();
        File file = new File("target/screens", String.format("%02d-%s.png", ++shot, name));
        device.screenshot(file);
        System.out.println("== " + name + " (" + file + ")\n" + device.texts());
    }
}
