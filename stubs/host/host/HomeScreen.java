/*
 * Stand-in for the phone's home screen (the launcher) under Robolectric, and the app's start.
 * It fills the contacts stand-in from a contacts file (stubs/contacts.txt, or the path given as
 * -Dcontacts=...), places a widget, opens the widget's configure screen with the new widget id,
 * prints the listed contacts with their ticks, presses OK, then shows the widget's rows as a
 * launcher does: it gets the factory from WidgetService, calls onCreate, onDataSetChanged and
 * getViewAt, and puts the rows in the widget's grid, whose click template the app set.
 * Run: mvn -B -q test -Dtest=HomeScreen
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.ixdetec.pelratia.R;
import com.pelratia.brrx.WidgetProvider;
import com.pelratia.config.WidgetConfig;
import com.pelratia.service.WidgetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreen {

	/**
	 * Registers the contacts stand-in and fills it from the contacts file. Background tasks run
	 * at once on the calling thread, and their results reach the main looper as on a phone.
	 */
	public static List<Long> installContacts(String path) throws IOException {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY);
		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
			return ContactsProvider.fill(RuntimeEnvironment.getApplication().getContentResolver(), reader);
		}
	}

	/** Places a widget of the app on the home screen and returns its id. */
	public static int placeWidget() {
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider.class, R.layout.main);
	}

	/** Opens the widget's configure screen with the widget id, as a launcher does. */
	public static ActivityController<WidgetConfig> openConfig(int widgetId) {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		ActivityController<WidgetConfig> controller = Robolectric.buildActivity(WidgetConfig.class, intent).setup();
		idle();
		return controller;
	}

	/** The rows a list screen shows, as bound by its adapter. */
	public static List<CheckedTextView> rows(Activity activity) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		List<CheckedTextView> rows = new ArrayList<CheckedTextView>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add((CheckedTextView) list.getAdapter().getView(i, null, list));
		}
		idle();
		return rows;
	}

	/**
	 * Shows the widget's rows in its grid as a launcher does, and returns the grid. A tap on a
	 * row's view then sends the app's click template with that view's fill-in intent.
	 */
	public static GridView showWidget(int widgetId) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, WidgetService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		RemoteViewsService.RemoteViewsFactory factory =
				Robolectric.setupService(WidgetService.class).onGetViewFactory(intent);
		factory.onCreate();
		factory.onDataSetChanged();
		final GridView grid = (GridView) shadowOf(AppWidgetManager.getInstance(app))
				.getViewFor(widgetId).findViewById(R.id.gridView);
		final List<View> views = new ArrayList<View>();
		for (int i = 0; i < factory.getCount(); i++) {
			RemoteViews rv = factory.getViewAt(i);
			rv.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
			views.add(rv.apply(app, grid));
		}
		grid.setAdapter(new ArrayAdapter<View>(app, 0, views) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return views.get(position);
			}
		});
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 4000);
		return grid;
	}

	/** What a widget row shows: its text, then the actions it offers. */
	public static String describe(View row) {
		StringBuilder text = new StringBuilder(((TextView) row.findViewById(R.id.text_name)).getText());
		boolean both = row.findViewById(R.id.layout_both_main).getVisibility() == View.VISIBLE;
		int mainIcon = shadowOf(((ImageView) row.findViewById(R.id.img_call)).getDrawable()).getCreatedFromResId();
		if (mainIcon == R.drawable.image_call) {
			text.append(": call");
		} else if (mainIcon == R.drawable.img_email) {
			text.append(": email");
		}
		if (both && row.findViewById(R.id.layout_sms).getVisibility() == View.VISIBLE) {
			text.append(", SMS");
		}
		if (both && row.findViewById(R.id.layout_emailaction).getVisibility() == View.VISIBLE) {
			text.append(", email");
		}
		return text.toString();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void start() throws IOException {
		installContacts(System.getProperty("contacts", "stubs/contacts.txt"));
		int widgetId = placeWidget();
		ActivityController<WidgetConfig> config = openConfig(widgetId);
		System.out.println("Configure widget " + widgetId + ":");
		for (CheckedTextView row : rows(config.get())) {
			System.out.println("  [" + (row.isChecked() ? "x" : " ") + "] " + row.getText());
		}
		config.get().findViewById(R.id.button_OK).performClick();
		idle();
		System.out.println("OK: result " + (shadowOf(config.get()).getResultCode() == Activity.RESULT_OK
				? "RESULT_OK" : "RESULT_CANCELED"));
		GridView grid = showWidget(widgetId);
		System.out.println("Widget rows:");
		for (int i = 0; i < grid.getChildCount(); i++) {
			System.out.println("  " + describe(grid.getChildAt(i)));
		}
	}
}
