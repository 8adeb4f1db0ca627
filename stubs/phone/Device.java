/*
 * Stand-in for the phone itself: the launcher, the touch screen, the permission dialog, the
 * document pickers and the contacts app. It is not the app and not a real device: it registers the
 * contacts provider stand-in, mounts external storage, starts MainActivity and plays the taps of
 * the file given with -Dtaps=FILE, printing the screen after each.
 *   mvn -q test -Dtest=Device -Dtaps=FILE
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elleno.contactsync.MainActivity;

import dalvik.system.CloseGuard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class Device {

    public ContactsProvider provider;
    /** The screen in front. */
    public Activity current;
    /** Intents started for another app (a call, a picker), newest last. */
    public final List<Intent> outside = new ArrayList<>();
    private ShadowActivity.IntentForResult picker;
    private Activity pickerOwner;
    private ShadowActivity.PermissionsRequest permission;
    private ShadowActivity.PermissionsRequest seenPermission;
    private Activity permissionOwner;
    private Set<Thread> before = new HashSet<>();
    private final StringBuilder screen = new StringBuilder();

    @Test
    public void run() throws Exception {
        powerOn();
        launch();
        System.out.print(screen());
        String taps = System.getProperty("taps");
        if (taps == null || taps.isEmpty()) {
            return;
        }
        for (String line : Files.readAllLines(new File(taps).toPath())) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            System.out.print(tap(line.trim()));
        }
    }

    /** Registers the contacts provider and mounts external storage. */
    public void powerOn() {
        // The stand-in provider keeps its database open while the phone is on; it does not warn of it.
        CloseGuard.setEnabled(false);
        provider = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Starts the app as the launcher does. */
    public void launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        current = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        follow();
    }

    /** Plays one line of a taps file and gives the screen that follows. */
    public String tap(String line) throws Exception {
        String[] word = line.split(" ", 3);
        before = new HashSet<>(Thread.getAllStackTraces().keySet());
        // A RuntimeException from a tap is printed as "cannot do" and the taps go on. On a phone,
        // an uncaught exception in a click handler stops the app.
        try {
            play(line, word);
        } catch (RuntimeException e) {
            screen.append("cannot do: ").append(line).append(" (").append(e).append(")\n");
        }
        shadowOf(Looper.getMainLooper()).idle();
        follow();
        return screen();
    }

    private void play(String line, String[] word) throws Exception {
        switch (word[0]) {
            case "contact": {
                String[] parts = line.substring(8).trim().split(" ");
                int n = parts.length;
                saveContact(String.join(" ", Arrays.copyOf(parts, n - 2)), parts[n - 2], parts[n - 1]);
                break;
            }
            case "click":
                View button = view(word[1]);
                if (button != null) button.performClick();
                break;
            case "row": {
                View list = view(word[1]);
                if (list instanceof ListView) {
                    ListView listView = (ListView) list;
                    int row = Integer.parseInt(word[2].trim());
                    // The row is clicked with a null view, where a real touch hands the listener
                    // the row's own view.
                    listView.performItemClick(null, row, listView.getItemIdAtPosition(row));
                }
                break;
            }
            case "type":
                View field = view(word[1]);
                // setText replaces the whole field, where typing on a phone adds to the text at
                // the cursor.
                if (field instanceof TextView) ((TextView) field).setText(word.length > 2 ? word[2] : "");
                break;
            case "grant":
            case "deny":
                answerPermission(word[0].equals("grant"));
                break;
            case "pick":
                answerPicker(new File(line.substring(5).trim()));
                break;
            case "wait":
                Thread.sleep(Long.parseLong(word[1]));
                break;
            case "contacts":
                screen.append(provider.listPhones());
                break;
            default:
                screen.append("unknown line: ").append(line).append('\n');
        }
    }

    /** Waits for the worker threads that the last tap started, then runs what they posted. */
    public void awaitWorkers() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                // Only threads named Thread-… that did not exist before the last tap are waited
                // for, up to a minute each. A phone waits for none of them.
                thread.join(60000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /** Saves a contact with the phone's own contacts app, on the phone alone (no account). */
    public void saveContact(String name, String number, String type) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_NAME, null).withValue(RawContacts.ACCOUNT_TYPE, null).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number)
                .withValue(Phone.TYPE, typeCode(type)).withValue(Phone.LABEL, type).build());
        resolver().applyBatch(ContactsContract.AUTHORITY, ops);
    }

    private static int typeCode(String type) {
        switch (type) {
            case "home": return Phone.TYPE_HOME;
            case "mobile": return Phone.TYPE_MOBILE;
            case "work": return Phone.TYPE_WORK;
            case "main": return Phone.TYPE_MAIN;
            default: return Phone.TYPE_CUSTOM;
        }
    }

    public ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Answers the pending permission dialog and hands the result to the activity that asked. */
    public void answerPermission(boolean grant) {
        if (permission == null) {
            screen.append("no permission asked for\n");
            return;
        }
        int[] results = new int[permission.requestedPermissions.length];
        // Every requested permission gets the same answer, where the phone's dialog answers each
        // permission on its own.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.requestedPermissions);
        }
        ShadowActivity.PermissionsRequest asked = permission;
        permission = null;
        permissionOwner.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    /** Answers the pending document picker with the file. */
    public void answerPicker(File file) {
        if (picker == null) {
            screen.append("no picker open\n");
            return;
        }
        ShadowActivity.IntentForResult asked = picker;
        picker = null;
        // The result carries a file: uri, where the phone's document picker hands back a content:
        // uri.
        shadowOf(pickerOwner).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Creates each started activity of the app; notes intents for other apps and permission requests. */
    private void follow() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals("com.elleno.contactsync")) {
                // The new screen starts without the previous one being paused or stopped, and no
                // back stack is kept. A finish() alone leaves current on the finished screen.
                current = Robolectric.buildActivity(activityClass(next), next).setup().get();
            } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                outside.add(next);
                screen.append("started outside the app: ").append(next.getAction()).append(' ')
                        .append(next.getData() == null ? "" : next.getData());
                ShadowActivity.IntentForResult forResult;
                while ((forResult = shadowOf(current).getNextStartedActivityForResult()) != null) {
                    if (forResult.intent.filterEquals(next) && forResult.requestCode >= 0) {
                        picker = forResult;
                        pickerOwner = current;
                        screen.append(" request ").append(forResult.requestCode);
                    }
                }
                screen.append('\n');
            }
            ShadowActivity.PermissionsRequest asked = shadowOf(current).getLastRequestedPermission();
            if (asked != null && asked != seenPermission) {
                permission = asked;
                seenPermission = asked;
                permissionOwner = current;
                screen.append("permission asked: ").append(String.join(",", asked.requestedPermissions))
                        .append(" request ").append(asked.requestCode).append('\n');
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The view of the screen in front with that id name, or null, said on the screen. */
    public View view(String idName) {
        int id = current.getResources().getIdentifier(idName.trim(), "id", current.getPackageName());
        View found = id == 0 ? null : current.findViewById(id);
        if (found == null) screen.append("no view ").append(idName).append('\n');
        return found;
    }

    /** The activity's name, then each shown text and list row. */
    public String screen() {
        StringBuilder sb = new StringBuilder(screen);
        screen.setLength(0);
        sb.append("[").append(current.getClass().getSimpleName()).append("]\n");
        show(current.getWindow().getDecorView().findViewById(android.R.id.content), sb);
        return sb.toString();
    }

    private void show(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof ListView) {
            ListAdapter adapter = ((ListView) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                sb.append(id).append('[').append(i).append("]: ").append(String.valueOf(adapter.getItem(i)).replace("\n", " / ")).append('\n');
            }
        } else if (view instanceof TextView) {
            sb.append(id).append(": ").append(((TextView) view).getText().toString().replace("\n", " / ")).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
