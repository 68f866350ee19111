/*
 * Keeps a plain TCP connection to the host and port in the static fields and turns each line the
 * server sends into a status-bar notification. onCreate connects once and starts a timer thread
 * that reconnects every 5 seconds while the socket is null or closed. Each connection attempt runs
 * on its own thread; after a success it starts a reader thread unless isStarReceiverMessage is
 * already set. The reader thread loops on receiveMessage, which posts each line to the main-thread
 * handler. The shared flag ends both loops once onDestroy clears it.
 */
package com.lordenor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.lin.umeng.ui.R;
import com.lordenor.base.ui.HomeAcitivity;
import com.lordenor.common.util.ToastUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class PluseService extends Service {

	private Context context;
	private BufferedReader reader;
	private Socket socket;
	
	// Push server address: a setting, so a host can point the service at its own server.
	public static String address = "192.168.1.107";
	
	/**
	 * Read together with address only when a new Socket is created, so a change takes effect at
	 * the next connectSocket call.
	 */
	public static int post = 8888;
	
	private StringBuffer messageBuffer = new StringBuffer();
	private Thread receiverMessage;
	/**
	 * The timer loop and the reader loop both test this, so once onDestroy clears it each loop
	 * exits after its current pass.
	 */
	private boolean flag = true;
	/**
	 * Incremented before each notify, so ids start at 1 for each service instance.
	 */
	int NOTIFTCAION_ID;
	private NotificationManager mNotificationManager;
	private Notification mNotification;

	// 判断是否开启了接受消息的线程
	private boolean isStarReceiverMessage = false;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// 99 表示与服务器连接失败，不做处理
			if (msg.what != 99) {
				if (msg.what == 98) {
					// Sent after every successful connection, reconnects included, so this toast
					// appears again each time.
					ToastUtil.showToast(context,
							"服务器:" + socket.getInetAddress());
				} else {
					String message = (String) msg.obj;
					Notify(message);
				}
			}
		};
	};

	@Override
	public void onCreate() {
		super.onCreate();
		context = this.getApplicationContext();
		connectSocket();

		Thread timer = new Thread(new Runnable() {

			@Override
			public void run() {
				while (flag) {
					try {
						// A failed connect keeps the old socket, which connectSocket has already
						// closed, so the next tick retries.
						Thread.sleep(5000);
						// isClosed reports whether this side closed the socket. It does not probe
						// whether the peer is still reachable.
						if (flag && (socket == null || socket.isClosed())) {
							connectSocket();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		timer.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void upDateRecords(String recordStr) {
		if (null != recordStr && recordStr != "") {
			// Each record is followed by two newlines, leaving a blank line between entries.
			messageBuffer.append(recordStr + "\n" + "\n");
		}
	}

	private void receiveMessage() {
		// 接收服务器端消息
		android.os.Message msg = new android.os.Message();

		try {
			// Returns at once when no reader exists yet or the socket is closed; the reader loop
			// keeps calling until a reconnect sets new fields, and it always reads from the
			// current reader field.
			if (reader != null && !socket.isClosed()) {
				// Blocks until a full line arrives. Null at end of stream means the server closed
				// the connection: closing this side lets the timer reconnect.
				String message = reader.readLine();
				if (null != message) {
					msg.obj = message;
					// msg.what is left at 0, so the handler routes the line to Notify.
					handler.sendMessage(msg);
					Log.e("Message", "接收信息");
				} else {
					socket.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null if the input stream cannot be opened; receiveMessage then skips reading for
	 * that socket.
	 */
	private BufferedReader getReader(Socket socket) {
		BufferedReader reader = null;
		try {
			InputStreamReader isReader = new InputStreamReader(
					socket.getInputStream());
			reader = new BufferedReader(isReader);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return reader;
	}

	private void connectSocket() {

		// 创建一个线程连接网络
		if (null != socket) {
			// Closes the previous reader and socket on the caller's thread. The new Socket is
			// opened on a separate thread because connecting blocks, and Android disallows network
			// work on the main thread.
			try {
				reader.close();
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					socket = new Socket(address, post);
					reader = getReader(socket);
				} catch (UnknownHostException e) {
					e.printStackTrace();
					// 发送一个包内容为99的message
					handler.sendEmptyMessage(99);
				} catch (IOException e) {
					e.printStackTrace();
					// 发送一个包内容为99的message
					handler.sendEmptyMessage(99);
				}

				if (null != socket) {
					// 与服务器已经连接上,发送一条消息表示成功
					try {
						// Sends one urgent byte as a probe; if the send throws, the failure code
						// 99 is posted.
						socket.sendUrgentData(0xFF);
						if (socket.isConnected()) {
							handler.sendEmptyMessage(98);
						} else {
							handler.sendEmptyMessage(99);
						}
						// 如果没有开启接收消息的线程则开启一条线程接收消息
						if (!isStarReceiverMessage) {
							new Thread(new Runnable() {

								@Override
								public void run() {
									while (flag) {
										// 开启过一次线程后修改标志
										isStarReceiverMessage = true;
										receiveMessage();
									}
								}
							}).start();
						}

					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(99);
					}
				} else {
					handler.sendEmptyMessage(99);
				}
			}
		}).start();
	}

	/**
	 * Every call uses request code 0 with FLAG_UPDATE_CURRENT, so all notifications share one
	 * PendingIntent, while their distinct ids keep the notifications themselves apart.
	 */
	public void Notify(String notitication_content) {
		// 消息通知栏
		// 定义NoticationManager
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);// 实例化一个通知栏管理器
		mNotification = new Notification(R.drawable.ic_launcher, "", 0L);// 实例化通知栏，设置实例化时的标题，图片和时间
		// 此处是实例化一个Intent 跳转显示的界面
		Intent mIntent = new Intent(this, HomeAcitivity.class);// 实例化 Intent
		mNotification = new Notification(R.drawable.ic_launcher,
				getResources().getString(com.lordenor.chinahairshow.R.string.app_name),
				System.currentTimeMillis());
		// 配置 Pending Intent
		PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0,
				mIntent, PendingIntent.FLAG_UPDATE_CURRENT);// 通过 PendingIntent
															// 配置要跳转的Intent
		// 配置通知的信息
		mNotification.setLatestEventInfo(this,
				getResources().getString(com.lordenor.chinahairshow.R.string.app_name),
				notitication_content, mPendingIntent);// 设置通知的标题，内容，和点击时跳转的意图
		mNotification.defaults = Notification.DEFAULT_SOUND; // 设置通知的声音

		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		// 通过通知管理器发送通知，让手机状态栏显示通知
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NOTIFTCAION_ID++;
		mNotificationManager.notify(NOTIFTCAION_ID, mNotification);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		flag = false;
		// Closing the socket ends a readLine blocked on it; closing the reader first would wait
		// for that readLine, which holds the reader's lock.
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
