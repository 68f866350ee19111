// Test helpers shared by the app's tests: the texts a user sees in a view or an activity, list
// rows, the tab fragments of a pager screen, dialogs and started activities.
package com.lordenor.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenor.chinahairshow.R;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public final class Views {

	private Views() {
	}

	/** All visible, non-empty texts of a view tree, in order, joined by "|" ("" for null). */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				sb.append(t).append('|');
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** The text of TextView id of an activity. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The data row views of a list (headers and footers left out; none while it has no adapter). */
	public static List<View> rowViews(ListView list) {
		List<View> out = new ArrayList<View>();
		ListAdapter a = list.getAdapter();
		if (a == null) {
			return out;
		}
		int headers = list.getHeaderViewsCount();
		int count = a.getCount() - headers - list.getFooterViewsCount();
		for (int i = 0; i < count; i++) {
			out.add(a.getView(i + headers, null, list));
		}
		return out;
	}

	/** The texts of each data row. */
	public static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (View v : rowViews(list)) {
			out.add(texts(v));
		}
		return out;
	}

	/** Taps data row i (positions count the list's header views). */
	public static void tapRow(ListView list, int i) {
		int pos = i + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	/** The fragment of class c among a screen's fragments (e.g. a pager screen's tabs). */
	public static <T extends Fragment> T fragment(FragmentActivity a, Class<T> c) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (c.isInstance(f)) {
				return c.cast(f);
			}
		}
		throw new AssertionError("no " + c.getSimpleName());
	}

	/** A plain FragmentActivity showing the fragment (for fragments the app hosts elsewhere or nowhere). */
	public static FragmentActivity host(Fragment fragment) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return host;
	}

	/** The pull list (R.id.xlistview) of a tab fragment. */
	public static ListView list(Fragment f) {
		return (ListView) f.getView().findViewById(R.id.xlistview);
	}

	/** The dialog shown last (plain or alert). */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) {
			throw new AssertionError("no dialog showing");
		}
		return d;
	}

	/** Presses an alert dialog's positive button (its handler runs on the main looper). */
	public static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A showing dialog that holds a view with that id, or null. */
	public static Dialog showing(int id) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				return d;
			}
		}
		return null;
	}

	/** The activity a started last, asserted to be of class c. */
	public static Intent next(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		if (i == null || !c.getName().equals(i.getComponent().getClassName())) {
			throw new AssertionError("expected " + c.getSimpleName() + " to start, got " + i);
		}
		return i;
	}

	/** Taps view id of a dialog as a finger can: only if it lies whole within the dialog's window. */
	public static void tapInWindow(Dialog d, int id) {
		View v = d.findViewById(id);
		View w = d.getWindow().getDecorView();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0
				|| at[0] + v.getWidth() > w.getWidth() || at[1] + v.getHeight() > w.getHeight()) {
			throw new AssertionError("not within the dialog's window: " + v);
		}
		v.performClick();
	}

	/** Whether a text view's text fits on one line in what is seen of it (not cut by its own or its parents' bounds). */
	public static boolean shownWhole(View v) {
		TextView t = (TextView) v;
		Rect r = new Rect();
		return t.getGlobalVisibleRect(r) && r.width() >= t.getPaint().measureText(t.getText().toString());
	}

	/** The list a dialog shows in its body. */
	public static ListView dialogList(Dialog d) {
		return findList(d.getWindow().getDecorView());
	}

	/** The first ListView in a view tree, or null. */
	public static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}
}
