/*
 * Startup screen that waits for a network connection and then either syncs the app's database and
 * pages or opens the settings screen. onResume posts message 1 to mhandler, which runs
 * waitForNetwork; its thread polls isConnectNet once a second and then, on the UI thread, checks
 * the stored configuration before calling updateSystem or toSet. updateSystem reads the hybrid
 * config, builds the POS card, printer and device drivers by reflection, loads MD5 data, may start
 * the tick service, and runs SyncDBAndPagesTask with this activity as its progress notifier. The
 * task reports back through prelude, notifyProgress and notifyDone; notifyDone shows the outcome
 * in the hint and opens MainActivity once an update time is stored. The static getVersionErr flag
 * decides whether tapping the hint retries the update.
 */
package com.taldalin.hybrid.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.taldalin.hybrid.R;
import com.taldalin.hybrid.android.service.TickService;
import com.taldalin.hybrid.application.AFApplication;
import com.taldalin.hybrid.plugin.H5Param;
import com.taldalin.hybrid.pos.device.Device;
import com.taldalin.hybrid.pos.printer.AfPrinter;
import com.taldalin.hybrid.pos.printer.PrintAgent;
import com.taldalin.hybrid.pos.reader.CardAgent;
import com.taldalin.hybrid.pos.reader.ICardReader;
import com.taldalin.hybrid.pos.reader.ZTNativeReader;
import com.taldalin.hybrid.sync.IProgressNotifier;
import com.taldalin.hybrid.sync.MD5Manager;
import com.taldalin.hybrid.sync.SyncDBAndPagesTask;
import com.taldalin.hybrid.sync.SyncParam;
import com.taldalin.hybrid.util.CommUtil;
import com.taldalin.hybrid.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  PreludeActivity extends Activity implements IProgressNotifier {

	private static final String TAG = PreludeActivity.class.getCanonicalName();

	/**
	 * Horizontal, non-cancelable progress dialog, shown by prelude, moved by notifyProgress and
	 * closed by notifyDone.
	 */
	ProgressDialog pd;

	TextView hint;

	public static Context context;

	/**
	 * When true, a tap or long press on the hint reruns updateSystem, and notifyDone shows the
	 * version error and returns before opening MainActivity.
	 */
	public static boolean getVersionErr = false;

	/**
	 * Only chooses which failure text notifyDone shows when the sync did not succeed.
	 */
	public static boolean needUpdate = false;

	/**
	 * Latest polling thread from waitForNetwork, kept so onPause can interrupt it.
	 */
	private Thread netCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored statically because isConnectNet reads it without an instance; the application's
		// context, so that no finished activity is kept or used.
		context = getApplicationContext();
		setContentView(R.layout.guide);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setCancelable(false);
		hint = findViewById(R.id.tvHint);

		// A plain tap does nothing unless a version error is flagged.
		findViewById(R.id.tvHint).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getVersionErr) {
					updateSystem();
				}
			}
		});
		findViewById(R.id.tvHint).setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				clicked();
				// Consumed, so the tap listener does not run on release and start a second update.
				return true;
			}
		});

        AFApplication.addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		hint.setText("");
		// Message 1 starts the network check. It is sent on every resume; onPause stops the
		// check, so one polling thread runs at a time.
		Message message = new Message();
		message.what = 1;
		mhandler.sendMessage(message);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops a start message the handler has not yet run; the interrupt makes the thread's
		// sleep throw, so it returns without posting anything.
		mhandler.removeMessages(1);
		if (netCheck != null) {
			netCheck.interrupt();
		}
	}

	/**
	 * 打开设置界面
	 */
	private void toSet() {
		Intent intent = new Intent(PreludeActivity.this, SetActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("SCREEN_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED + "");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void clicked() {
		if (getVersionErr) {
			updateSystem();
		} else {
			toSet();
		}
	}

	/**
	 * Each call replaces the card and print agents. Reader and printer are built when "pos" or
	 * "bluetooth" is "true" (any case), the device only when "pos" is; with bluetooth true and pos
	 * false, AFApplication.device and SN are left unchanged. Each class is loaded by name from
	 * getDRPStr and needs a public no-argument constructor. Any failure propagates to
	 * updateSystem.
	 */
	private void initPos(JSONObject config) throws Exception {
		AFApplication.card = new CardAgent();
		AFApplication.printer = new PrintAgent();
		String[] drp = getDRPStr(config);
		if ((config.has("pos") && "true".equals(config.getString("pos").toLowerCase()))
				|| (config.has("bluetooth") && "true".equals(config.getString("bluetooth").toLowerCase()))) {
			// cloud_url must exist in this branch, or getString throws.
			AFApplication.card.setCloudUrl(config.getString("cloud_url"));
			ICardReader cr = (ICardReader) Class.forName(drp[1]).getConstructor().newInstance();
			AfPrinter ap = (AfPrinter) Class.forName(drp[2]).getConstructor().newInstance();
			String socket_url = config.has("socket_url") ? config.getString("socket_url") : "";
			AFApplication.card.setSocketUrl(socket_url);
			AFApplication.card.setReader(cr);
			AFApplication.printer.setPrinter(ap);
		}
		if (config.has("pos") && "true".equals(config.getString("pos").toLowerCase())) {
			AFApplication.device = (Device) Class.forName(drp[0]).getConstructor().newInstance();
			AFApplication.device.initDevice(this);
			AFApplication.SN = AFApplication.device.getSN();
		}
		if (config.has("cardMod")) {
			// cardMod is stored as text and parsed, so non-numeric text throws
			// NumberFormatException.
			ZTNativeReader.setCardMod(Integer.parseInt(config.getString("cardMod")));
		}
	}

	/**
	 * Returns class names in the order device, reader, printer. Two known Build.MANUFACTURER
	 * values give defaults, and any other maker leaves all three empty. A non-empty "device",
	 * "reader" or "printer" value overrides its slot, and all three keys must exist or getString
	 * throws. Example: an unknown maker with only reader set leaves slots 0 and 2 empty, and
	 * Class.forName("") then fails in initPos when pos is true.
	 */
	private String[] getDRPStr(JSONObject config) throws Exception {
		String factory = android.os.Build.MANUFACTURER;
		String[] drp = new String[] { "", "", "" };
		if ("Centerm".equals(factory)) {
			// centerm driver
			drp[0] = "com.taldalin.hybrid.pos.device.CTDevice";
			drp[1] = "com.taldalin.hybrid.pos.reader.CTChangAnReader";
			drp[2] = "com.taldalin.hybrid.pos.printer.CTPrinter";
		} else if ("LANDI".equals(factory)) {
			// landi driver
			drp[0] = "com.taldalin.hybrid.pos.device.LDDevice";
			drp[1] = "com.taldalin.hybrid.pos.reader.LDChangAnReader";
			drp[2] = "com.taldalin.hybrid.pos.printer.LDPrinter";
		}
		String device = config.getString("device");
		if (!"".equals(device)) {
			drp[0] = device;
		}
		String reader = config.getString("reader");
		if (!"".equals(reader)) {
			drp[1] = reader;
		}
		String printer = config.getString("printer");
		if (!"".equals(printer)) {
			drp[2] = printer;
		}
		return drp;
	}

	/**
	 * 系统更新
	 */
	private void updateSystem() {
		String APP_ID = getApplicationContext().getPackageName();
		String strDt = CommUtil.getPreference(this, APP_ID, SyncDBAndPagesTask.UPDATE_MOST_RECENT_TIME);
		SyncDBAndPagesTask task = new SyncDBAndPagesTask(this, this);
		try {
			JSONObject config = CommUtil.getHybridContext(this);
			// Driver and MD5 setup run before the task is created, so an error in either stops the
			// update before any sync starts.
			initPos(config);
			initMd5(config);
			// startService must be present in the config; any value other than "true" skips the
			// service.
			if ("true".equals(config.getString("startService").toLowerCase())) {
				this.startService();
			}
			// sync_url wins over cc_base_url. Every service URL hangs off WWW_BASE + "/rs"; for a
			// base B, the version URL is B/rs/dir/version and the metadata URL is B/rs/db/meta2/.
			String WWW_BASE = config.has("sync_url") ? config.getString("sync_url")
					: config.getString("cc_base_url");
			String BASE_URL = WWW_BASE + "/rs";

			String REMOTE_WWW_PREFIX = config.getString("REMOTE_WWW_PREFIX");
			String LOCAL_PATH_PREFIX = getFilesDir().getAbsolutePath() + File.separator;
			String REMOTE_BZ_PREFIX = config.getString("REMOTE_BZ_PREFIX");

			String UPDATE_SERVICE_URL = BASE_URL + "/dir/version";
			String ZIP_WWW_PREFIX = null;
			// ZIP_WWW_PREFIX is optional and stays null when the key is missing.
			try {
				ZIP_WWW_PREFIX = config.getString("ZIP_WWW_PREFIX");
			} catch (Exception e) {
			}
			String entities = config.has("entities")?config.getString("entities"):"";
			SyncParam sp = new SyncParam(APP_ID, BASE_URL + "/db/meta2/", entities, BASE_URL + "/dir?path=",
					REMOTE_WWW_PREFIX, LOCAL_PATH_PREFIX, REMOTE_BZ_PREFIX, BASE_URL + "/dir/", UPDATE_SERVICE_URL,
					strDt, WWW_BASE, ZIP_WWW_PREFIX);
			SyncParam[] params = { sp };
			task.execute(params);
		} catch (Exception e) {
			// Config and driver errors are rethrown unchecked to the caller, whether that is a tap
			// handler or the UI-thread runnable in waitForNetwork.
			throw new RuntimeException(e);
		}
	}

	private void initMd5(JSONObject config) {
		MD5Manager md5 = MD5Manager.getInstance();
		// The whole config is assigned before loadMd5 is called.
		md5.config = config;
		md5.loadMd5();
	}

	@Override
	public void notifyProgress(int progress) {
		pd.setProgress(progress);
	}

	@Override
	public void notifyDone(boolean done) {
		// A version error shows its message and returns with no navigation. Otherwise a failed
		// sync sets a failure text, and MainActivity still opens with the local www/index.html
		// whenever an update time is stored. Example: done false, needUpdate false and a stored
		// time give the "already latest" hint, and MainActivity opens.
		Log.d(TAG, "系统更新" + (done ? "成功" : "失败"));
		// The progress dialog is modal: close it so the hint can be tapped to retry.
		pd.dismiss();
		String APP_ID = getApplicationContext().getPackageName();
		String strDt = CommUtil.getPreference(this, APP_ID, SyncDBAndPagesTask.UPDATE_MOST_RECENT_TIME);

		if (getVersionErr) {
			this.hint.setText("获取后台版本信息失败，请检查网络正常后点击文字重新获取。");
			return;
		}
		if (!done) {
			if(needUpdate) { this.hint.setText("系统更新失败，请检查网络是否正常。"); }
			else { this.hint.setText("系统版本已是最新，无需更新。"); }
		}

		if (strDt != null) {
			Intent intent = new Intent(PreludeActivity.this, MainActivity.class);
			Bundle bundle = new Bundle();
			try {
				JSONObject config = CommUtil.getHybridContext(this);
				String ProjectNativeMethod = config.getString("ProjectNativeMethod");
				bundle.putSerializable("param", new H5Param("file://" + getFilesDir().getAbsolutePath() + "/www/index.html", ProjectNativeMethod));
				bundle.putString("SCREEN_ORIENTATION", config.getString("SCREEN_ORIENTATION"));
				// ProjectNativeMethod and SCREEN_ORIENTATION are required; full_screen falls back
				// to "false".
				bundle.putString("full_screen", config.has("full_screen") ? config.getString("full_screen") : "false");
				intent.putExtras(bundle);
				startActivity(intent);
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public void startService() {
		LogUtil.e("应用", "启动背景服务");
		Intent intent = new Intent(this, TickService.class);
		// From Android O a service started this way must be a foreground service, and the platform
		// expects it to call startForeground soon after it starts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService(intent);
		} else {
			startService(intent);
		}
	}

	/**
	 * Copies string values, and arrays as comma-joined text, from the bundled globals.txt asset
	 * into shared preferences, skipping keys the hybrid config already has. Lines are joined
	 * without separators before parsing. It returns false for an empty asset or on any error,
	 * including a missing asset.
	 */
	private boolean loadContextByAssets(Context context) {
		BufferedReader reader = null;
		try {
			JSONObject jo = CommUtil.getHybridContext(context);
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open("globals.txt")));
			StringBuilder str = new StringBuilder();
			String mLine;
			while ((mLine = reader.readLine()) != null) {
				str.append(mLine);
			}
			if ("".equals(str.toString())) {
				return false;
			}
			JSONObject json;
			json = new JSONObject(str.toString());
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = json.get(key);
				if (jo.has(key)) {
					continue;
				}
				if (value instanceof String) {
					CommUtil.setSharedPreference(context, key, (String) value);
				} else if (value instanceof JSONArray) {
					str = new StringBuilder(toString((JSONArray) value));
					CommUtil.setSharedPreference(context, key, str.toString());
				}
			}
		} catch (Exception e) {
			Log.i("loadContextByAssets", "Assets not global");
			return false;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * Like loadContextByAssets, but reads globals.txt from the files directory and overwrites
	 * every key with no skip. An empty file is deleted and gives false, and a missing file gives
	 * false through the catch. An exception from getHybridContext also aborts with false, though
	 * its result is unused.
	 */
	private boolean loadContext(Context context) {
		BufferedReader reader = null;
		String globalPath =context.getFilesDir().toString() + "/globals.txt";
		File global = new File(globalPath);
		try {
			CommUtil.getHybridContext(context);
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(global)));
			StringBuilder str = new StringBuilder();
			String mLine;
			while ((mLine = reader.readLine()) != null) {
				str.append(mLine);
			}
			if ("".equals(str.toString())) {
				global.delete();
				return false;
			}
			JSONObject json;
			json = new JSONObject(str.toString());
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = json.get(key);
				if (value instanceof String) {
					CommUtil.setSharedPreference(context, key, (String) value);
				} else if (value instanceof JSONArray) {
					str = new StringBuilder(toString((JSONArray) value));
					CommUtil.setSharedPreference(context, key, str.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * Adds a comma only once the result is non-empty: ["", "a"] gives "a", but ["a", "", "b"]
	 * gives "a,,b".
	 */
	private static String toString(JSONArray array) {
		String result = "";
		for (int i = 0; i < array.length(); i++) {
			if (!result.equals("")) {
				result += ",";
			}
			try {
				result += array.getString(i);
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
		return result;
	}

	@Override
	public void prelude() {
		pd.setMessage("检查系统更新......");
		pd.setProgress(0);
		pd.show();
	}

	private static final String NETWORK_WIFI = "WIFI";
	private static final String NETWORK_MOBILE = "MOBILE";
	/**
	 * 获取可用网络
	 * @param context context
	 * @return NetworkInfo
	 */
	public static NetworkInfo getActiveNetwork(Context context) {
		// Returns null for a null context or a missing connectivity service, so callers read null
		// as offline.
		if (null == context)
			return null;
		ConnectivityManager mConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null == mConnMgr)
			return null;
		return mConnMgr.getActiveNetworkInfo(); // 获取活动网络连接信息
	}

	/**
	 * 判断是否有网络连接
	 */
	public static boolean isConnectNet() {
		// Reads the static context, which is null before onCreate sets it, so this returns false
		// then. Any available network counts; the type only changes the log text.
		NetworkInfo networkInfo = getActiveNetwork(context);
		if (null == networkInfo) {
			Log.d(TAG, "isConnectNet: 无可用网络连接，请检查网络设置");
			return false;
		}
		if (!networkInfo.isAvailable()) {
			Log.d(TAG, "isConnectNet: 无可用网络连接，请检查网络设置");
			return false;
		}
		String networkType = networkInfo.getTypeName();
		if (NETWORK_WIFI.equalsIgnoreCase(networkType)) {
			Log.d(TAG, "isConnectNet: 已连接到wifi网络" + networkInfo.getExtraInfo());
		} else if (NETWORK_MOBILE.equalsIgnoreCase(networkType)) {
			Log.d(TAG, "isConnectNet: 您当前使用的是移动网络");
		}
		return true;
	}
	//检查是否连接网络
	private void waitForNetwork() {
		hint.setText("正在等待网络连接完成，如果长时间未连接，请检查网络是否正常");
		Thread th = new Thread() {
			public void run() {
				while (!isConnectNet()) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						Log.e("SetActivity", "run: 出现错误", e);
						return;
					}
				}
				// Catches an interrupt that arrives after the loop has seen a connection, when no
				// sleep would throw.
				if (isInterrupted()) {
					return;
				}
				// Message 2 clears the waiting text and runs on the UI thread before the runnable
				// below.
				Message message = new Message();
				message.what = 2;
				mhandler.sendMessage(message);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The checks short-circuit: loadContext runs only when hasConfig is true,
						// and sync_url is read after loadContext has refreshed the preferences. An
						// empty sync_url sends the user to settings.
						if (CommUtil.hasConfig(context)
								&& loadContext(context)
								&& !"".equals(CommUtil.getSharedPreference(context, "sync_url")))
						{
								updateSystem();

						} else {
							toSet();
						}
					}
				});
			}
		};
		netCheck = th;
		th.start();
	}

	private boolean hasAssetConfig(Context context) {
		String path = context.getAssets().toString() + "/globals.txt";
		File config = new File(path);
		return config.exists();
	}


	/**
	 * Runs on the thread that creates the activity. Code 1 starts the network wait, code 2 clears
	 * the hint, and other codes are ignored.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					waitForNetwork();
					break;
				case 2:
					hint.setText("");
					break;

			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the activity that onCreate added to AFApplication.
		AFApplication.removeActivity(this);
		System.out.println("PreludeActivity:表示 Activity 即将被销毁");
	}
}
