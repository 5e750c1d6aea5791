/*
 * Runs the hybrid app's main screen and, when shared preferences ask for it, locks it into full
 * screen. onCreate reads the "pos" and "full_screen" preferences into disenable_bar, builds the
 * shared progress dialog, hooks the system-UI listener, requests permissions and caches the
 * reader. onAttachedToWindow and the key handlers then use disenable_bar to go full screen and
 * swallow keys. onResume hides device bars, re-hooks the listener, retries POS setup and logs in
 * CTYS devices. Static fields publish the latest instance's state to other code, and disenable,
 * enable and backHome toggle device bars or return to the home screen from any context.
 */
package com.taldalin.hybrid.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.taldalin.hybrid.application.AFApplication;
import com.taldalin.hybrid.pos.device.CTYSDevice;
import com.taldalin.hybrid.pos.reader.PrmtReader;
import com.taldalin.hybrid.util.CheckBluetooth;
import com.taldalin.hybrid.util.CommUtil;

import java.lang.reflect.Method;

@SuppressLint("NewApi")
public class MainActivity extends HybridActivity {

    private static final String TAG = MainActivity.class.getCanonicalName();
    public static String sellgas_id = "";
    public static String beginGps = "";
    /**
     * Recreated on each onCreate, so the static field always refers to the dialog of the latest
     * instance; it and context are cleared when that instance is destroyed.
     */
    public static ProgressDialog pd;
    public static Context context;
    private View decorView;

    private static PrmtReader prmtReader;
    private boolean disenable_bar = false;

    /**
     * Read-once accessor: returns the current value and resets the field to "0". If it was set to
     * "17", the first call returns "17" and the next returns "0" until something sets it again.
     */
    public static String getsellSId() {
        String temp = sellgas_id;
        sellgas_id = "0";
        return temp;
    }

    /**
     * Set on the window in every onCreate and cleared again in onAttachedToWindow only when
     * disenable_bar is true.
     */
    public static final int FLAG_NEEDS_MENU_KEY = 0x08000000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        beginGps = "开始";
        //所有厂商都屏蔽方向键、菜单键的条件都是，根据shared_preference中判断的。
         disenable_bar = "true".equals(CommUtil.getSharedPreference(this, "pos").toLowerCase())
                && "true".equals(CommUtil.getSharedPreference(this, "full_screen").toLowerCase());
            // Runs before super.onCreate so the flag is on the window before the parent class sets
            // up its content.
            getWindow().setFlags(FLAG_NEEDS_MENU_KEY, FLAG_NEEDS_MENU_KEY);
        super.onCreate(savedInstanceState);
        // Built after super.onCreate so the dialog is tied to this activity, replacing any dialog
        // left in the static field by an earlier instance.
        pd = new ProgressDialog(MainActivity.this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置样式
        pd.setCancelable(false); // 设置可否用back键关闭对话框
        // 得到根布局
        decorView = getWindow().getDecorView();
        // 给decorView设置监听
        init();
        // The runtime permission request exists only from API 23, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkBlePermission();
        }
        new CheckBluetooth(context);
        permitAllOnMainThread(); // 防止主线程 请求网络而导致的异常
        String readerRefl = CommUtil.getSharedPreference(this, "reader");
        // The cast holds only while the "reader" preference names the same class that
        // AFApplication.card built its reader from.
        if ("com.taldalin.hybrid.pos.reader.PrmtReader".equals(readerRefl)) {// 使用PrmtReader时，保存唯一的prmtReader对象
            prmtReader = (PrmtReader) AFApplication.card.getReader();
        }
        AFApplication.addActivity(this);
    }

    // 关闭线程管理
    private void permitAllOnMainThread() {
        // Thread policy is per thread, so this relaxes StrictMode for all later code on the main
        // thread, not just this activity.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    @Override
    public void onAttachedToWindow() {
        // The window only gets FLAG_FULLSCREEN here when both preferences were "true"; otherwise
        // the menu-key flag from onCreate stays.
        if (disenable_bar) {
            getWindow().clearFlags(FLAG_NEEDS_MENU_KEY);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onAttachedToWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks HOME, BACK and CLEAR as handled so super never sees them; other
        // keys fall through.
        if (disenable_bar)
            switch (keyCode) {
                case KeyEvent.KEYCODE_HOME:
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_CLEAR:
                    return true;
                default:
            }
        return super.onKeyDown(keyCode, event);
    }

    private long preTime = 0;
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // In locked mode every key event is consumed here before any other handling, including
        // back.
        if (disenable_bar)
            return true;
        // Only the key-down half of back counts; the key-up goes to super. preTime starts at 0, so
        // the first press always shows the toast: a press at time T sets preTime to T, a second at
        // T+1500 leaves home, one at T+2500 just restarts the window.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A second back press within 2000 ms shows the bars again and sends the HOME intent, as
            // backHome does, instead of finishing this activity; otherwise the toast is shown and
            // the 2-second window restarts from this press.
            if((System.currentTimeMillis() - preTime) < 2000) {
                enable(this);
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addCategory(Intent.CATEGORY_HOME);

                startActivity(i);
                return true;
            } else {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                preTime = System.currentTimeMillis();
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
       // Hides the bars again on every resume, since leaving through back or backHome shows them.
       disenable(this);

        // 重新设置 decorView
        init();

        // POS setup is retried whenever any of card, device or printer is still null; a failure is
        // only logged, so later code must cope with those fields staying null.
        if (AFApplication.card == null || AFApplication.device == null || AFApplication.printer == null) {
            try {
                AFApplication.initPos(this);
            } catch (Exception e) {
                Log.e("erro","MainActivity，初始化pos失败" + e.getMessage());
            }
        }
        String deviceRefl =  CommUtil.getSharedPreference(this,"device");
        if ("com.taldalin.hybrid.pos.device.CTYSDevice".equals(deviceRefl)) { //CTYS设备登录
            // Login runs on every resume, not just the first one.
            CTYSDevice.login(this);
        }
    }

    /**
     * 隐藏状态栏、导航栏等
     */
    public static void disenable(Context context) {
        String deviceRefl =  CommUtil.getSharedPreference(context,"device");
        // Any other "device" value makes this a no-op; the three broadcasts hide the navigation
        // bar, disable the status pull-down and hide the status bar.
        if ("com.taldalin.hybrid.pos.device.ZTDevice".equals(deviceRefl))  {		//智通所有设备隐藏状态栏、导航栏等
            Intent nav_bar_hide=new Intent();
            nav_bar_hide.setAction("szzt.action.service.NAV_BAR_HIDE");

            Intent drop_status_disable=new Intent();
            drop_status_disable.setAction("szzt.action.service.DROP_STATUS_DISABLE");

            Intent status_bar_hide = new Intent();
            status_bar_hide.setAction("szzt.action.service.STATUS_BAR_HIDE");

            context.sendBroadcast(nav_bar_hide);
            context.sendBroadcast(drop_status_disable);
            context.sendBroadcast(status_bar_hide);
        }
    }

    /**
     * 显示	状态栏等。
     */
    public static void enable(Context context) {
        String deviceRefl =  CommUtil.getSharedPreference(context, "device");
        // Mirror of disenable: the same three controls are shown or enabled again, and only for
        // the same "device" value.
        if ("com.taldalin.hybrid.pos.device.ZTDevice".equals(deviceRefl))  {		//智通所有设备显示状态栏、导航栏等
            Intent nav_bar_show=new Intent();
            nav_bar_show.setAction("szzt.action.service.NAV_BAR_SHOW");

            Intent drop_status_enable = new Intent();
            drop_status_enable.setAction("szzt.action.service.DROP_STATUS_ENABLE");

            Intent status_bar_show = new Intent();
            status_bar_show.setAction("szzt.action.service.STATUS_BAR_SHOW");
            context.sendBroadcast(nav_bar_show);
            context.sendBroadcast(drop_status_enable);
            context.sendBroadcast(status_bar_show);
        }
    }

    /**
     * Static version of the double-back exit, callable from any context. setFlags replaces all
     * flags with CLEAR_TOP before the HOME category is added.
     */
    public static void backHome(Context context) {
        MainActivity.enable(context);
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(i);
    }

    private String[] permissions;

    public void checkBlePermission() {
        permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        // All five permissions are requested together if any one is missing; the result arrives
        // with request code 0x01.
        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)) {

            Log.i("tag", "已申请权限");
        } else
            ActivityCompat.requestPermissions(this, permissions, 0x01);
    }

    @SuppressLint("NewApi")
    public boolean checkDeviceHasNavigationBar() {

        boolean hasNavigationBar = false;

        Resources rs = getResources();

        // getIdentifier returns 0 when the framework has no such resource, leaving the default of
        // false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");

        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }

        try {

            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");

            Method m = systemPropertiesClass.getMethod("get", String.class);

            // SystemProperties.get is hidden, so it is reached by reflection; a static method
            // ignores the receiver passed to invoke.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");

            // "1" means hardware keys, so no navigation bar; "0" forces one. Any other value, or
            // any reflection failure, keeps the resource's answer.
            if ("1".equals(navBarOverride)) {

                hasNavigationBar = false;

            } else if ("0".equals(navBarOverride)) {

                hasNavigationBar = true;

            }

        } catch (Exception e) {

        }

        return hasNavigationBar;

    }


    /**
     * 初始化decorView：设置监听，隐藏虚拟导航键
     */
    protected void init() {
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Fires when the fullscreen bit is clear, for example visibility 0 after the user
                // swipes the bars in; the immersive-sticky flags are then reapplied so the bars
                // hide again.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    if (Build.VERSION.SDK_INT < 19) {
                        // 低于 API 19的版本
                    } else {
                        if (checkDeviceHasNavigationBar()) {
                            int uiOption = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                            decorView.setSystemUiVisibility(uiOption);

                        }
                    }
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        AFApplication.removeActivity(this);
        // An older instance destroyed after a newer one was created must not null the newer
        // instance's context and dialog, so both are cleared only when this is still the published
        // instance.
        if (context == this) {
            context = null;
            pd = null;
        }
        System.out.println("MainActivity:表示 Activity 即将被销毁");
    }
}
