package pro.lorvatix.supermagmobile.smassistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.lifecycle.ViewModelProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the part of Android that Robolectric leaves to its caller, for the start and the tests:
 * the device has an id, BouncyCastle serves ciphers first, a started service is created once and
 * gets every intent, a started activity of the app opens on top of the one that started it and a
 * finished one hands its result back, the main looper runs. It knows nothing of the app beyond its
 * manifest.
 */
public final class AndroidHost {
    private static final String DEVICE_ID = "3f8a1c92e47b6d05";

    /** One open activity, with the one that asked for its result. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final Intent intent;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Activity caller, Intent intent, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final Application mApp;
    private final List<Entry> mStack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
    private final List<Intent> mOutside = new ArrayList<>();
    private int mStartId;
    private Activity mAnyActivity;

    public AndroidHost() {
        mApp = RuntimeEnvironment.getApplication();
        // Robolectric makes a new application for each test but keeps static fields; in a new
        // process AndroidX's shared view-model factory does not hold the previous application.
        try {
            Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            factory.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        Provider bc = Security.getProvider("BC");
        if (bc != null && Security.getProviders()[0] != bc) {
            Security.removeProvider("BC");
            Security.insertProviderAt(bc, 1);
        }
    }

    public Application getApplication() {
        return mApp;
    }

    /** Opens the launcher activity that the manifest names. */
    public Activity launch() {
        Intent intent = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        open(intent, null, -1);
        settle();
        return top();
    }

    /** Opens a screen of the app as another app would, with the given intent. */
    public Activity start(Intent intent) {
        open(intent, null, -1);
        settle();
        return top();
    }

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).controller.get();
    }

    /** The open screens, bottom to top. */
    public List<String> screens() {
        List<String> names = new ArrayList<>();
        for (Entry entry : mStack) names.add(entry.controller.get().getLocalClassName());
        return names;
    }

    /** The running instance of a service of the app, or null while none runs. */
    public Service service(Class<? extends Service> type) {
        ServiceController<? extends Service> service = mServices.get(type.getName());
        return service == null ? null : service.get();
    }

    /** Intents that no screen of the app answers: the installer, the share chooser. */
    public List<Intent> outsideIntents() {
        return mOutside;
    }

    /** Presses Back on the top screen. */
    public void back() {
        top().onBackPressed();
        settle();
    }

    /** Turns the phone: the top screen is made anew with its saved state, as a change of configuration does. */
    public Activity rotate() {
        mStack.get(mStack.size() - 1).controller.recreate();
        settle();
        return top();
    }

    /** Clicks a view, as a tap does. */
    public void click(View view) {
        view.performClick();
        settle();
    }

    /** Clicks an item of the top screen's options menu, as a tap does; a disabled item does nothing. */
    public boolean clickMenu(int itemId) {
        Activity activity = top();
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(itemId);
        boolean done = item != null && item.isVisible() && item.isEnabled() && menu.performItemAction(item, 0);
        settle();
        return done;
    }

    /** Types into a field. */
    public void type(EditText field, String text) {
        field.setText(text);
        settle();
    }

    /** Runs the phone until the condition holds: 15 seconds at the most. */
    public void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            settle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("the phone did not reach the expected state; it shows\n"
                    + (top() == null ? "no screen" : describe(top())));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** One round of what Android does between user actions, repeated until nothing is left. */
    public void settle() {
        boolean busy = true;
        while (busy) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = deliverServiceIntents() | openStartedActivities() | closeFinishedActivities();
        }
    }

    /** Stops what is open, as the process ending does. */
    public void shutDown() {
        for (int i = mStack.size() - 1; i >= 0; i--) destroy(mStack.get(i));
        mStack.clear();
        for (ServiceController<? extends Service> service : mServices.values()) service.destroy();
        mServices.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean deliverServiceIntents() {
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            any = true;
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = mServices.get(name);
            if (service == null) {
                service = Robolectric.buildService(loadClass(name, Service.class), intent).create();
                mServices.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ++mStartId);
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                mServices.remove(name);
            }
        }
        return any;
    }

    private boolean openStartedActivities() {
        boolean any = false;
        ShadowActivity.IntentForResult started;
        // The started activities are one list for the whole process, whichever activity reads it.
        while (mAnyActivity != null && (started = shadowOf(mAnyActivity).getNextStartedActivityForResult()) != null) {
            any = true;
            open(started.intent, top(), started.requestCode);
        }
        return any;
    }

    private boolean closeFinishedActivities() {
        boolean any = false;
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Entry entry = mStack.get(i);
            if (!entry.controller.get().isFinishing()) continue;
            any = true;
            boolean wasTop = i == mStack.size() - 1;
            mStack.remove(i);
            Activity below = top();
            if (wasTop && below != null) mStack.get(mStack.size() - 1).controller.restart();
            if (entry.caller != null && entry.requestCode >= 0 && !entry.caller.isFinishing()) {
                shadowOf(entry.caller).receiveResult(entry.intent,
                        shadowOf(entry.controller.get()).getResultCode(),
                        shadowOf(entry.controller.get()).getResultIntent());
            }
            if (wasTop && below != null) mStack.get(mStack.size() - 1).controller.resume().postResume();
            destroy(entry);
        }
        return any;
    }

    private void open(Intent intent, Activity caller, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = mApp.getPackageManager().resolveActivity(intent, 0);
            if (info != null && mApp.getPackageName().equals(info.activityInfo.packageName)) {
                component = new ComponentName(mApp, info.activityInfo.name);
            }
        }
        if (component == null || !mApp.getPackageName().equals(component.getPackageName())) {
            mOutside.add(intent);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (int i = mStack.size() - 1; i >= 0; i--) destroy(mStack.get(i));
            mStack.clear();
        }
        if (!mStack.isEmpty()) mStack.get(mStack.size() - 1).controller.pause();
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(loadClass(component.getClassName(), Activity.class), intent);
        mAnyActivity = controller.get();
        controller.setup();
        Entry below = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
        mStack.add(new Entry(controller, caller, intent, requestCode));
        if (below != null) below.controller.stop();
    }

    private void destroy(Entry entry) {
        Activity activity = entry.controller.get();
        if (activity.isDestroyed()) return;
        if (!activity.isFinishing()) activity.finish();
        entry.controller.pause().stop().destroy();
    }

    private static <T> Class<? extends T> loadClass(String name, Class<T> type) {
        try {
            return Class.forName(name).asSubclass(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("the manifest names a missing class " + name, e);
        }
    }

    /** What a screen shows: its title, then each visible text, field, box and list row, in order. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder();
        CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        out.append("[").append(title).append("]\n");
        describe(activity.findViewById(android.R.id.content), out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof CheckBox) {
            out.append(((CheckBox) view).isChecked() ? "[x] " : "[ ] ").append(((CheckBox) view).getText()).append('\n');
        } else if (view instanceof EditText) {
            out.append("<").append(((EditText) view).getText()).append(">\n");
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) out.append(text).append('\n');
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), out);
        }
    }
}
