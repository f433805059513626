/*
 * Drives the app's activities for tests. Every action (click, type, chooseItem, advance) ends in
 * settle, which runs queued work and calls follow until the app is quiet. follow turns activities
 * the top screen started into new stack entries, records outside intents, and closes finishing
 * activities, passing results down to the callers that asked. Views are found in the top dialog or
 * else the screen, and screen() prints a dump used for output and in failure messages.
 */
package com.lantelix.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Runs the app on Robolectric as Android would: it starts the launcher activity from the manifest,
 * follows every activity that the app starts (a back stack, with results handed back to the
 * starter), and lets a test or the start command act as the user.
 */
public class AppDriver {
    /**
     * One back-stack entry: the controller that drives the activity's lifecycle, the intent that
     * started it, and the request code, which is -1 when no result is to be handed back.
     */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The top of the back stack is the deque's head. push, peek and pop work there, and iteration
     * runs from top to bottom.
     */
    private final Deque<Entry> stack = new ArrayDeque<>();
    /** Intents the app started that no activity of its own answers (sign-in, browser, installer). */
    public final List<Intent> externalIntents = new ArrayList<>();
    /**
     * How many of the application's shown toasts newToasts has already returned. screen() also
     * advances it.
     */
    private int toastsSeen;

    /** Starts the MAIN/LAUNCHER activity of the manifest and lets the app settle. */
    public static AppDriver launch() {
        AppDriver driver = new AppDriver();
        // The -1 request code means this first activity's finish hands no result anywhere.
        Intent launcher = driver.app.getPackageManager().getLaunchIntentForPackage(driver.app.getPackageName());
        driver.start(launcher, -1);
        return driver.settle();
    }

    /** From the start to the map, as a new player: plays as a guest and keeps the first class (knight). */
    public static AppDriver launchToMap(String playerName) {
        // Each step settles before the next, so the name is typed on the class-choice screen that
        // the guest button opened.
        return launch().click("btnGuestPlay").type("editPlayerName", playerName).click("btnConfirmAvatar");
    }

    private void start(Intent intent, int requestCode) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // When CLEAR_TOP finds a running instance and SINGLE_TOP keeps it, nothing new is
            // built.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && bringToTop(type, intent)) return;
            // The old top is paused, not stopped, before the new one is set up. A finishing top is
            // skipped here because follow will close it.
            if (!stack.isEmpty() && !current().isFinishing()) stack.peek().controller.pause();
            // setup() takes the new activity through create, start and resume, so it is visible on
            // top.
            stack.push(new Entry(Robolectric.buildActivity(type, intent).setup(), intent, requestCode));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** CLEAR_TOP: the activities above a running one of this type close; SINGLE_TOP hands it the intent. */
    private boolean bringToTop(Class<? extends Activity> type, Intent intent) {
        // The search runs top down, so the nearest running instance of the type is chosen and
        // finishing ones are passed over.
        Entry target = null;
        for (Entry entry : stack) {
            if (type.isInstance(entry.controller.get()) && !entry.controller.get().isFinishing()) {
                target = entry;
                break;
            }
        }
        if (target == null) return false;
        while (stack.peek() != target) stack.pop().controller.pause().stop().destroy();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
            // Without SINGLE_TOP the target itself is destroyed as well, and false tells start to
            // build a fresh instance on top.
            stack.pop().controller.pause().stop().destroy();
            return false;
        }
        target.controller.newIntent(intent).resume();
        return true;
    }

    /** The activity on top of the back stack, or null once the app has closed. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T current(Class<T> type) {
        Activity activity = current();
        if (!type.isInstance(activity)) {
            throw new AssertionError("On screen: " + (activity == null ? "nothing" : activity.getClass().getSimpleName())
                    + ", expected " + type.getSimpleName());
        }
        return (T) activity;
    }

    /** Runs what the main looper and the app's threads have queued, following started activities. */
    public AppDriver settle() {
        // Quiet means 250 ms with no activity change. Each change restarts the window, so one call
        // lasts at least 250 ms.
        long quietUntil = System.nanoTime() + 250_000_000L;
        while (System.nanoTime() < quietUntil) {
            shadowOf(Looper.getMainLooper()).idle();
            if (follow()) quietUntil = System.nanoTime() + 250_000_000L;
            try {
                // Short real-time sleeps let the app's background threads finish and post their
                // work back to the main looper.
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return this;
    }

    /** Lets the game clock run on, so delayed tasks (ticks, timers) fire. */
    public AppDriver advance(Duration time) {
        // idleFor moves the looper's clock forward by the given time, running each delayed task as
        // it comes due.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        follow();
        return settle();
    }

    private boolean follow() {
        boolean changed = false;
        while (!stack.isEmpty()) {
            ShadowActivity top = shadowOf(current());
            // Takes the next start request recorded on the top activity. The loop repeats, so
            // several starts and a chain of finishing activities are all handled.
            ShadowActivity.IntentForResult next = top.getNextStartedActivityForResult();
            if (next != null) {
                // The same start is also recorded on the application. It is taken off there too,
                // so the two records stay in step.
                shadowOf(app).getNextStartedActivity();
                ComponentName component = next.intent.getComponent();
                // Only explicit intents for this package become screens; implicit or foreign ones
                // are kept in externalIntents for the test.
                if (component != null && component.getPackageName().equals(app.getPackageName())) {
                    start(next.intent, next.requestCode);
                } else {
                    externalIntents.add(next.intent);
                }
                changed = true;
            } else if (current().isFinishing()) {
                Entry done = stack.pop();
                dropFinishedBelow();
                // Finished activities further down are removed before this one is destroyed, so
                // the activity that becomes top is a live one.
                done.controller.pause().stop().destroy();
                if (!stack.isEmpty()) {
                    // Only a start with a request code of 0 or more gets a result. It is delivered
                    // with the original request intent, and top still gives the closed activity's
                    // result code and data.
                    if (done.requestCode >= 0) {
                        shadowOf(current()).receiveResult(done.intent, top.getResultCode(), top.getResultIntent());
                    }
                    // The revealed activity is resumed after its result arrives, so the result is
                    // there before it resumes.
                    stack.peek().controller.resume();
                }
                changed = true;
            } else {
                break;
            }
        }
        // Run once more in case the loop ended on a live top with finished activities beneath it.
        dropFinishedBelow();
        return changed;
    }

    private void dropFinishedBelow() {
        List<Entry> finished = new ArrayList<>();
        for (Entry entry : stack) {
            // Entries are collected first and removed afterwards, because changing an ArrayDeque
            // while iterating it throws ConcurrentModificationException. The top is left for
            // follow to close, along with its result.
            if (entry != stack.peek() && entry.controller.get().isFinishing()) finished.add(entry);
        }
        for (Entry entry : finished) {
            stack.remove(entry);
            entry.controller.destroy();
        }
    }

    /** Hands the result of an outside screen (such as the sign-in screen) to the activity that asked. */
    public AppDriver returnFromExternal(int resultCode, Intent data) {
        // Answers the most recent outside intent; calling this before any was recorded throws
        // IndexOutOfBoundsException.
        Intent request = externalIntents.get(externalIntents.size() - 1);
        shadowOf(current()).receiveResult(request, resultCode, data);
        return settle();
    }

    /** The dialog on top, if one is showing. */
    public Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches from the most recently shown dialog backward, skipping dismissed ones, so the
        // newest open dialog wins.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) return dialogs.get(i);
        }
        return null;
    }

    private View screenRoot() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    /** A view of the dialog on top (or else the screen) by its id name, or else by its exact text. */
    public View find(String idOrText) {
        View root = screenRoot();
        // getIdentifier returns 0 for a name that is not one of the app's ids, and the text lookup
        // is then the only try. Example: "btnGuestPlay" resolves by id, "Arcane Mage" by text.
        int id = app.getResources().getIdentifier(idOrText, "id", app.getPackageName());
        View view = id != 0 ? root.findViewById(id) : null;
        if (view == null) view = findByText(root, idOrText);
        // The failure message carries the full screen dump, and building it also consumes pending
        // toasts.
        if (view == null) throw new AssertionError("No view '" + idOrText + "' on screen:\n" + screen());
        return view;
    }

    private static View findByText(View view, String text) {
        // Matches the whole text exactly, and only on views actually shown. The search is
        // depth-first, so the first match in child order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public AppDriver click(String idOrText) {
        View view = find(idOrText);
        // A tap on a label lands on the nearest clickable view that holds it.
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        // A chain with no clickable view, or a disabled one, fails the test instead of ignoring
        // the tap.
        if (!view.isClickable() || !view.isEnabled()) throw new AssertionError("'" + idOrText + "' takes no click");
        view.performClick();
        return settle();
    }

    public AppDriver type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
        return settle();
    }

    /** Taps row {@code index} of the list in the dialog on top (an item chooser). */
    public AppDriver chooseItem(int index) {
        ListView list = findList(screenRoot());
        if (list == null) throw new AssertionError("No list on screen:\n" + screen());
        // getView builds a row from the adapter, so the list's item-click listener gets a real
        // view, position and id.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, list.getAdapter().getItemId(index));
        return settle();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView && view.isShown()) return (ListView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    public String text(String idName) {
        return ((TextView) find(idName)).getText().toString();
    }

    public String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The toasts shown since the last call. */
    public List<String> newToasts() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        List<String> texts = new ArrayList<>();
        for (int i = toastsSeen; i < toasts.size(); i++) {
            texts.add(String.valueOf(shadowOf(toasts.get(i)).getTextOfLatestToast()));
        }
        toastsSeen = toasts.size();
        return texts;
    }

    /** What the screen shows: the activity, each visible view's id and text, a dialog on top, new toasts. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity activity = current();
        if (activity == null) return "(the app has closed)\n";
        out.append("== ").append(activity.getClass().getSimpleName()).append(" ==\n");
        describe(activity.getWindow().getDecorView(), out, "  ");
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("-- dialog --\n");
            describe(dialog.getWindow().getDecorView(), out, "  ");
        }
        for (String toast : newToasts()) out.append("toast: ").append(toast).append('\n');
        return out.toString();
    }

    private static boolean isAppId(String name) {
        try {
            // A name counts as the app's own when R.id has a field for it, which keeps framework
            // ids out of the dump.
            R.id.class.getField(name);
            return true;
        } catch (NoSuchFieldException e) {
            return false;
        }
    }

    private void describe(View view, StringBuilder out, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String name = null;
        if (view.getId() != View.NO_ID) {
            try {
                name = app.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
                // an id that has no resource name
            }
        }
        boolean ours = name != null && isAppId(name);
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        boolean hasText = text != null && text.length() > 0;
        if (ours || hasText) {
            // Only views with an app id or with text get a line. Children keep the same indent, so
            // the dump is a flat list in tree order.
            out.append(indent).append(ours ? "#" + name + " " : "").append('[').append(view.getClass().getSimpleName()).append(']');
            if (hasText) out.append(" \"").append(text.toString().replace("\n", "\\n")).append('"');
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), out, indent);
        }
    }
}
