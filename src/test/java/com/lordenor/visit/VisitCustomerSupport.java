// Test helpers of the home-visit customer tests (J14-J22): reading list rows and dialogs the way
// a user sees them, and tapping rows.
package com.lordenor.visit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowAlertDialog;

final class VisitCustomerSupport {

	private VisitCustomerSupport() {
	}

	/** All texts shown in a view tree, in order, joined by "|". */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				sb.append(t).append('|');
			}
		}
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	/** The row views of a list's data rows (header and footer views left out). */
	static List<View> rowViews(ListView list) {
		List<View> out = new ArrayList<View>();
		ListAdapter a = list.getAdapter();
		int headers = list.getHeaderViewsCount();
		int count = a.getCount() - headers - list.getFooterViewsCount();
		for (int i = 0; i < count; i++) {
			out.add(a.getView(i + headers, null, list));
		}
		return out;
	}

	/** The texts of each data row. */
	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (View v : rowViews(list)) {
			out.add(texts(v));
		}
		return out;
	}

	/** Taps data row i (the list's position counts its header views). */
	static void tapRow(ListView list, int i) {
		int pos = i + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	/** The list a dialog shows in its body (the app's own list, not the dialog's). */
	static ListView dialogList(Dialog d) {
		return findList(d.getWindow().getDecorView());
	}

	private static ListView findList(View v) {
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

	static android.app.AlertDialog latestDialog() {
		return (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The activity started last by a, asserted to be of class c. */
	static Intent next(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		if (i == null || !c.getName().equals(i.getComponent().getClassName())) {
			throw new AssertionError("expected " + c.getSimpleName() + " to start, got " + i);
		}
		return i;
	}
}
