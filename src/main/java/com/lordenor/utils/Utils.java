package com.lordenor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lordenor.chinahairshow.MyApplication;
import com.lordenor.common.util.CallPhone;
import com.lordenor.common.util.GetDistance;
import com.lordenor.common.util.TextUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.login.ui.LoginActivity;
import com.lordenor.user.ui.HairStylistDetail;
import com.lordenor.view.MyProgressDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers shared by the screens: message and list dialogs, toasts, the loading dialog, number and
 * distance texts, bitmap helpers, the QR code, the text-file cache and the like/gift animations.
 */
public final class Utils {

	/**
	 * Called when the confirming button of a dialog is pressed.
	 */
	public interface DialogCallBack {
		void callBack();
	}

	/**
	 * Called with the row tapped in a list dialog.
	 */
	public interface ListDialogCallBack {
		void callBack(View view, int position);
	}

	/**
	 * The loading dialog made by the last progressDialog call.
	 */
	public static Dialog mDialog;

	private static final int TIMEOUT = 15000;

	private Utils() {
	}

	// ---------------------------------------------------------------- dialogs

	/**
	 * A message with one OK button.
	 */
	public static void showDialogs(Context context, String msg) {
		showDialogs(context, "提示", msg);
	}

	/**
	 * A title and message with one OK button.
	 */
	public static void showDialogs(Context context, String title, String msg) {
		if (context == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", dismissListener());
		show(context, builder);
	}

	/**
	 * A question with 确定 and 取消; the callback runs on 确定 only.
	 */
	public static void showDialogs(Context context, String title, String msg,
			DialogCallBack callBack) {
		showDialogs(context, title, msg, callBack, 2, "确定", "取消");
	}

	/**
	 * A question with custom button texts. The callback runs on the first button (btn1); with
	 * buttonCount 2 a second button (btn2) just closes the dialog.
	 */
	public static void showDialogs(Context context, String title, String msg,
			final DialogCallBack callBack, int buttonCount, String btn1, String btn2) {
		if (context == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (callBack != null) {
					callBack.callBack();
				}
			}
		});
		if (buttonCount >= 2) {
			builder.setNegativeButton(btn2, dismissListener());
		}
		show(context, builder);
	}

	/**
	 * One button with the given text; the callback runs when it is pressed.
	 */
	public static void showDialogsSingleBtn(Context context, String title, String msg,
			String btn, DialogCallBack callBack) {
		showDialogs(context, title, msg, callBack, 1, btn, null);
	}

	/**
	 * Asks the user to log in; 登录 opens the login screen.
	 */
	public static void showLoginDialog(final Context context, String msg) {
		showDialogs(context, "提示", msg, new DialogCallBack() {
			@Override
			public void callBack() {
				context.startActivity(new Intent(context, LoginActivity.class));
			}
		}, 2, "登录", "取消");
	}

	/**
	 * A dialog whose body is the list; the list keeps its own row clicks, and the callback runs
	 * on 确定.
	 */
	public static void showCustomDialogs(Context context, CharSequence title, ListView listView,
			DialogCallBack callBack) {
		showCustomDialogs(context, title, listView, ViewGroup.LayoutParams.WRAP_CONTENT, callBack);
	}

	/**
	 * As above, with the list height in pixels (or WRAP_CONTENT).
	 */
	public static void showCustomDialogs(Context context, CharSequence title, ListView listView,
			int height, final DialogCallBack callBack) {
		if (context == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setView(wrap(context, listView, height));
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (callBack != null) {
					callBack.callBack();
				}
			}
		});
		builder.setNegativeButton("取消", dismissListener());
		show(context, builder);
	}

	/**
	 * A dialog whose body is the list; tapping a row closes it and reports the row.
	 */
	public static void showCustomListDialogs(Context context, CharSequence title,
			ListView listView, final ListDialogCallBack callBack) {
		if (context == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setView(wrap(context, listView, ViewGroup.LayoutParams.WRAP_CONTENT));
		builder.setNegativeButton("取消", dismissListener());
		final Dialog dialog = show(context, builder);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (callBack != null) {
					callBack.callBack(view, position);
				}
			}
		});
	}

	/**
	 * Shows the list in a popup below the anchor, w x h pixels; a tap outside closes it.
	 */
	public static PopupWindow showPopuWindow(Context context, View anchor, ListView listView,
			int width, int height) {
		detach(listView);
		PopupWindow popupWindow = new PopupWindow(listView, width, height, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOutsideTouchable(true);
		try {
			popupWindow.showAsDropDown(anchor);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return popupWindow;
	}

	/**
	 * The loading dialog, kept in mDialog; the caller shows it.
	 */
	public static Dialog progressDialog(Context context) {
		dissMissProgressDialog();
		mDialog = new MyProgressDialog(context);
		mDialog.setCanceledOnTouchOutside(false);
		return mDialog;
	}

	public static void dissMissProgressDialog() {
		try {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	private static DialogInterface.OnClickListener dismissListener() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
	}

	private static Dialog show(Context context, AlertDialog.Builder builder) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return null;
		}
		try {
			return builder.show();
		} catch (RuntimeException e) {
			// e.g. the window of a closed screen
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The list inside a frame of the given height, taken out of a previous dialog first.
	 */
	private static View wrap(Context context, ListView listView, int height) {
		detach(listView);
		FrameLayout frame = new FrameLayout(context);
		frame.addView(listView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height));
		return frame;
	}

	private static void detach(View view) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	// ---------------------------------------------------------------- toasts

	public static void showToast(Context context, String msg) {
		ToastUtil.showToast(context, msg);
	}

	/**
	 * A toast in the middle of the screen; duration is Toast.LENGTH_SHORT (0) or LENGTH_LONG (1).
	 */
	public static Toast CenterToast(Context context, String msg, int duration) {
		Toast toast = Toast.makeText(context, msg,
				duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		return toast;
	}

	// ---------------------------------------------------------------- numbers and texts

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * True for a mobile number as TextUtil.isPhoneNumber takes it (11 digits starting 13, 14, 15
	 * or 18); null is false.
	 */
	public static boolean checkCallNumber(String number) {
		return number != null && TextUtil.isPhoneNumber(number.trim());
	}

	/**
	 * The number with two decimals, e.g. 12.5 gives "12.50".
	 */
	public static String keepDecimal(double d) {
		return keepDecimal(d, 2);
	}

	/**
	 * The number rounded half up to n decimals, in plain digits that Double.parseDouble reads
	 * back, e.g. (12.345, 2) gives "12.35" and (50.4, 0) gives "50".
	 */
	public static String keepDecimal(double d, int n) {
		if (Double.isNaN(d) || Double.isInfinite(d)) {
			return String.valueOf(d);
		}
		return BigDecimal.valueOf(d).setScale(n, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * A price without trailing zeros: "12.50" gives "12.5", "12.00" gives "12". Text that is not
	 * a number comes back unchanged.
	 */
	public static String getBestPrice(String price) {
		if (price == null) {
			return "";
		}
		try {
			BigDecimal value = new BigDecimal(price.trim());
			if (value.signum() == 0) {
				return "0";
			}
			return value.stripTrailingZeros().toPlainString();
		} catch (NumberFormatException e) {
			return price;
		}
	}

	/**
	 * Distance text from the user (lng1, lat1) to a place (lat2, lng2), as GetDistance.distance.
	 */
	public static String getDistance(double lng1, double lat1, String lat2, String lng2) {
		return GetDistance.distance(String.valueOf(lat1), String.valueOf(lng1), lat2, lng2);
	}

	/**
	 * Distance text between (lat1, lng1) and (lat2, lng2), as GetDistance.distance.
	 */
	public static String getDistance(String lat1, String lng1, String lat2, String lng2) {
		return GetDistance.distance(lat1, lng1, lat2, lng2);
	}

	/**
	 * The stylist title at index (userjob - 1); "" outside the list.
	 */
	public static String getJob(int index) {
		String[] jobs = HairStylistDetail.jobs;
		if (index < 0 || index >= jobs.length) {
			return "";
		}
		return jobs[index];
	}

	/**
	 * Half-width to full-width characters (space, ASCII punctuation, letters and digits), so a
	 * TextView breaks mixed lines evenly.
	 */
	public static String ToDBC(String input) {
		if (input == null) {
			return "";
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				c[i] = '\u3000';
			} else if (c[i] > 32 && c[i] < 127) {
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}

	/**
	 * True when the text is all Latin letters.
	 */
	public static boolean isLetter(String s) {
		return s != null && s.matches("^[a-zA-Z]+$");
	}

	/**
	 * True when the touch (window coordinates) lies in the view's horizontal span and between
	 * its top + missTop and its bottom + missBottom; the offsets turn the view's position in its
	 * parent into window coordinates and may trim a bar at the bottom.
	 */
	public static boolean isTouchIn(View view, MotionEvent ev, float missTop, float missBottom) {
		if (view == null || ev == null) {
			return false;
		}
		float x = ev.getX();
		float y = ev.getY();
		return x >= view.getLeft() && x <= view.getRight()
				&& y >= view.getTop() + missTop && y <= view.getBottom() + missBottom;
	}

	/**
	 * The face icons: "id" -> drawable ids, "name" -> their resource names (emoji_01 ...), in
	 * the same order.
	 */
	public static Map<String, List> getImageValues() {
		List<Integer> ids = new ArrayList<Integer>();
		List<String> names = new ArrayList<String>();
		Context context = MyApplication.getContext();
		if (context != null) {
			for (int i = 1; i <= 99; i++) {
				String name = "emoji_" + (i < 10 ? "0" + i : String.valueOf(i));
				int id = context.getResources().getIdentifier(name, "drawable",
						context.getPackageName());
				if (id == 0) {
					break;
				}
				ids.add(id);
				names.add(name);
			}
		}
		Map<String, List> map = new HashMap<String, List>();
		map.put("id", ids);
		map.put("name", names);
		return map;
	}

	// ---------------------------------------------------------------- phone and SMS

	/**
	 * Opens the SMS composer with the text.
	 */
	public static void sendSMS(String body, Context context) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", body);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtil.showToast(context, "没有可发送短信的应用");
		}
	}

	public static void callTel(String tel, Context context) {
		CallPhone.dial(context, tel);
	}

	public static void callDial(Context context, String tel) {
		CallPhone.dial(context, tel);
	}

	// ---------------------------------------------------------------- files

	/**
	 * The external cache folder, or the internal one when there is no external storage.
	 */
	public static File getExternalCacheDir(Context context) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalCacheDir();
		}
		if (dir == null) {
			dir = context.getCacheDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * A new empty file of that name in the cache folder; returns its absolute path.
	 */
	public static String createFile(Context context, String name) {
		File file = new File(getExternalCacheDir(context), name);
		try {
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}

	/**
	 * The text saved under that name by saveTxtFile, or "" when there is none.
	 */
	public static String readTxtFile(Context context, String name) {
		InputStream in = null;
		try {
			in = context.openFileInput(name);
			return new String(getByteArray(in), "UTF-8");
		} catch (FileNotFoundException e) {
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			close(in);
		}
	}

	/**
	 * Keeps the text in the app's private files under that name.
	 */
	public static void saveTxtFile(Context context, String name, String content) {
		OutputStream out = null;
		try {
			out = context.openFileOutput(name, Context.MODE_PRIVATE);
			out.write((content == null ? "" : content).getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	public static byte[] getByteArray(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing more to do
			}
		}
	}

	// ---------------------------------------------------------------- bitmaps

	/**
	 * The bitmap as JPEG bytes in a stream.
	 */
	public static InputStream Bitmap2IS(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	/**
	 * A round crop of a drawable resource.
	 */
	public static Bitmap toRoundBitmap(Context context, int resId) {
		return toRoundBitmap(BitmapFactory.decodeResource(context.getResources(), resId));
	}

	/**
	 * The largest centred circle of the bitmap, transparent outside.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		if (size <= 0) {
			return bitmap;
		}
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
				new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * Downloads an image (call off the main thread); null on failure.
	 */
	public static Bitmap getbitmap(String url) {
		InputStream in = null;
		try {
			HttpURLConnection conn = open(url);
			in = conn.getInputStream();
			byte[] data = getByteArray(in);
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Downloads url into the file at path (call off the main thread); the file appears only once
	 * complete.
	 */
	public static void downloadBitmap(Context context, String url, String path) {
		InputStream in = null;
		OutputStream out = null;
		File target = new File(path);
		File part = new File(path + ".part");
		try {
			HttpURLConnection conn = open(url);
			in = conn.getInputStream();
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			out = null;
			if (target.exists()) {
				target.delete();
			}
			part.renameTo(target);
		} catch (Exception e) {
			e.printStackTrace();
			part.delete();
		} finally {
			close(in);
			close(out);
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
		}
		return conn;
	}

	/**
	 * Shows content as a w x h QR code in the ImageView; empty content clears it.
	 */
	public static void createQRImage(String content, ImageView imageView, int width, int height) {
		if (imageView == null) {
			return;
		}
		if (content == null || content.length() == 0 || width <= 0 || height <= 0) {
			imageView.setImageBitmap(null);
			return;
		}
		try {
			Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width,
					height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			imageView.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------- animations

	/**
	 * The like heart: the image grows and fades in place, then hides.
	 */
	public static void starLoveAnimation(Context context, final ImageView imageView) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(0.5f, 1.8f, 0.5f, 1.8f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(1f, 0f));
		set.setDuration(800);
		play(imageView, set);
	}

	/**
	 * The gift: the image flies from where it is into the gift box, shrinking, then hides.
	 */
	public static void starSendGiftAnimation(Context context, final ImageView imageView, View box) {
		int[] from = new int[2];
		int[] to = new int[2];
		imageView.getLocationInWindow(from);
		float dx = 0;
		float dy = 0;
		if (box != null) {
			box.getLocationInWindow(to);
			dx = (to[0] + box.getWidth() / 2f) - (from[0] + imageView.getWidth() / 2f);
			dy = (to[1] + box.getHeight() / 2f) - (from[1] + imageView.getHeight() / 2f);
		}
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(1.5f, 0.3f, 1.5f, 0.3f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new TranslateAnimation(0, dx, 0, dy));
		set.addAnimation(new AlphaAnimation(1f, 0.3f));
		set.setDuration(1000);
		play(imageView, set);
	}

	private static void play(final ImageView imageView, Animation animation) {
		if (imageView == null) {
			return;
		}
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation a) {
			}

			@Override
			public void onAnimationRepeat(Animation a) {
			}

			@Override
			public void onAnimationEnd(Animation a) {
				imageView.setVisibility(View.INVISIBLE);
			}
		});
		imageView.setVisibility(View.VISIBLE);
		imageView.clearAnimation();
		imageView.startAnimation(animation);
	}
}
