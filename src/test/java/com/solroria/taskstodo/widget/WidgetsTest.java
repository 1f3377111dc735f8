/*
 * Tests the home screen widgets under Robolectric. One test places a list widget through
 * ShadowAppWidgetManager, runs TaskWidgetConfiguratorActivity and checks the rows its
 * RemoteViewsFactory builds. Another taps a task in a configured widget and checks that the task
 * is completed. A third checks what each button of the icons-only widget broadcasts and starts.
 * Tasks are saved straight into TaskDatabase, and the main looper is idled after saves and clicks
 * so that broadcasts and posted work are handled before the checks.
 */
package com.solroria.taskstodo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.Task;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.db.TaskState;
import com.solroria.taskstodo.ui.task.TaskActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private Application app;
    private AppWidgetManager manager;
    private TaskDatabase db;

    @Before
    public void setUp() {
        // The application, widget manager and database are shared by the helpers and tests.
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        db = TaskDatabase.getInstance(app);
    }

    /**
     * Saves a default task with the given title and stores the state as its ordinal.
     */
    private Task saveTask(String title, TaskState state) {
        final Task task = Task.createDefault(app);
        task.setTitle(title);
        task.setTaskState(state.ordinal());
        db.saveTask(app, task);
        // each save broadcasts DataUpdated to the widget providers
        ShadowLooper.idleMainLooper();
        return task;
    }

    /** Places a widget of this provider and runs its configurator up to the OK button. */
    private TaskWidgetConfiguratorActivity configure(Class<?> provider, int widgetId) {
        // Registers the provider as installed and binds widgetId to it, then starts the
        // configurator with that id in EXTRA_APPWIDGET_ID, as a launcher does when a widget is
        // placed.
        final AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        final ShadowAppWidgetManager shadow = shadowOf(manager);
        shadow.addInstalledProvider(info);
        shadow.bindAppWidgetId(widgetId, info.provider);
        return Robolectric.buildActivity(TaskWidgetConfiguratorActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
    }

    @Test
    public void configuredListWidgetShowsTheTasksOfItsListViewWithTheChosenFields() {
        saveTask("Open task", TaskState.TODO);
        saveTask("Finished task", TaskState.DONE);
        // Widget 11 is a TaskWidgetHC list widget.
        final TaskWidgetConfiguratorActivity configurator = configure(TaskWidgetHC.class, 11);

        // free build: the buy-pro page shows and the pro settings are locked
        assertEquals(View.VISIBLE, configurator.findViewById(R.id.BuyProVersionText).getVisibility());
        final CheckedTextView category = (CheckedTextView) configurator.findViewById(R.id.Category);
        // The category field is disabled in the free build, yet the test can still uncheck it
        // directly.
        assertFalse(category.isEnabled());

        // the predefined list view 3 holds the done tasks; the fields are chosen by the test's own call
        ((Spinner) configurator.findViewById(R.id.TaskListView)).setSelection(3);
        category.setChecked(false);
        configurator.findViewById(R.id.PositiveButton).performClick();
        // OK must finish the configurator after storing the settings for widget 11, because the
        // factory below looks them up by that id.
        assertTrue(configurator.isFinishing());

        // Takes the factory that the HC widget service returns for widget 11 and calls onCreate on
        // it, as a widget host does before asking for rows.
        final TaskWidgetRemoteViewsFactory rows = (TaskWidgetRemoteViewsFactory) Robolectric.setupService(TaskWidgetHCService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 11));
        rows.onCreate();
        // Only the done task is listed; its category is hidden because it was unchecked, and its
        // due field is shown.
        assertEquals(1, rows.getCount());
        // The RemoteViews are inflated into a plain FrameLayout parent so the row's views can be
        // inspected.
        final View row = rows.getViewAt(0).apply(app, new FrameLayout(app));
        assertEquals("Finished task", ((TextView) row.findViewById(R.id.Title)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.Category).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.Due).getVisibility());
    }

    @Test
    public void markDoneFromTheWidgetCompletesTheTask() {
        final Task task = saveTask("Call back", TaskState.TODO);
        final TaskWidgetConfiguratorActivity configurator = configure(TaskWidget.class, 12);
        // entry action "mark as done", a pro setting set by the test's own call
        ((Spinner) configurator.findViewById(R.id.EntryAction)).setSelection(3);
        configurator.findViewById(R.id.PositiveButton).performClick();

        // Tapping the task entry in the rendered view of widget 12 fires its click intent, and
        // idling lets the resulting work run before the database is read.
        shadowOf(manager).getViewFor(12).findViewById(R.id.Task).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(TaskState.DONE.ordinal(), db.getTask(task.getId()).getTaskState().intValue());
    }

    @Test
    public void eachIconOfTheIconsOnlyWidgetSendsItsAction() {
        final ShadowAppWidgetManager shadow = shadowOf(manager);
        // createWidget places a TaskWidgetIconsOnly instance with the given layout and returns its
        // id.
        final int widgetId = shadow.createWidget(TaskWidgetIconsOnly.class, R.layout.task_widget_icons_only_vertical_light);
        final View widget = shadow.getViewFor(widgetId);
        // Buttons and expected global_action_extra values pair up by index; the speech and text
        // buttons both send action 2 and differ only in the voice extra.
        final int[] buttons = { R.id.WidgetConfigurationButton, R.id.SyncButton, R.id.NewSpeechButton, R.id.NewTextButton };
        final int[] actions = { 5, 6, 2, 2 };
        final Intent[] started = new Intent[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            widget.findViewById(buttons[i]).performClick();
            ShadowLooper.idleMainLooper();
            final List<Intent> sent = shadowOf(app).getBroadcastIntents();
            // The last broadcast sent after each click must carry that button's action.
            assertEquals(actions[i], sent.get(sent.size() - 1).getIntExtra("global_action_extra", -1));
            // getNextStartedActivity takes the next recorded start off the queue, or gives null
            // when the click started nothing.
            started[i] = shadowOf(app).getNextStartedActivity();
        }

        // The configuration button reopens the icons-only configurator for this widget's id.
        assertEquals(TaskWidgetIconsOnlyConfiguratorActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(widgetId, started[0].getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // no sync is configured: the sync action starts no screen
        assertEquals(null, started[1]);
        // Both new-item buttons open TaskActivity with the NEW_ITEM action; only the speech button
        // asks for voice recognition.
        assertEquals(TaskActivity.class.getName(), started[2].getComponent().getClassName());
        assertEquals("com.solroria.taskstodo.action.NEW_ITEM", started[2].getAction());
        assertTrue(started[2].getBooleanExtra("START_VOICE_RECOGNITION_EXTRA", false));
        assertEquals("com.solroria.taskstodo.action.NEW_ITEM", started[3].getAction());
        assertFalse(started[3].getBooleanExtra("START_VOICE_RECOGNITION_EXTRA", false));
    }
}
