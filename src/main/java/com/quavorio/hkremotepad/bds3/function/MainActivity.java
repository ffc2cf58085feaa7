/*
 * Shows three remote-control pages (source, navigation, control) in a swipe-disabled pager, with a
 * gallery of matching bottom images that selects the page. onCreate builds the pager first, then
 * the gallery, then gets the device manager. Unless the remote address is null or "demo", it
 * starts the heartbeat, registers the UI handler and queries the device state. A gallery selection
 * is stored and later applied to the pager by onUpEventScroll. The handler turns heartbeat-stop
 * messages into a dialog, and onDestroy frees the layouts' bitmaps and disconnects.
 */
package com.quavorio.hkremotepad.bds3.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;

import com.quavorio.hkremotepad.R;
import com.quavorio.hkremotepad.bds3.function.command.CommandManager;
import com.quavorio.hkremotepad.bds3.function.control.ControlLayout;
import com.quavorio.hkremotepad.bds3.function.control.NavigationLayout;
import com.quavorio.hkremotepad.bds3.function.control.SourceLayout;
import com.quavorio.hkremotepad.bds3.function.listener.MyListener;
import com.quavorio.hkremotepad.bds3.function.view.FixedSpeedScroller;
import com.quavorio.hkremotepad.bds3.function.view.GalleryFlow;
import com.quavorio.hkremotepad.bds3.function.view.LimitlessImageAdapter;
import com.quavorio.hkremotepad.bds3.function.view.LimitlessPagerAdapter;
import com.quavorio.hkremotepad.bds3.function.view.NoTouchViewPager;
import com.quavorio.hkremotepad.bds3.net.Bds3Help;
import com.quavorio.hkremotepad.bds3.net.DeviceManager;
import com.quavorio.hkremotepad.bds3.tool.AppConfig;
import com.quavorio.hkremotepad.bds3.tool.ErrorUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements MyListener {

    private static final String TAG = "MainActivity";
    private NoTouchViewPager mPager;
    /**
     * The pager and the gallery both start at this same index, so the page and the highlighted
     * image agree at launch.
     */
    private int mCurrentIndex = 500002;
    private int mPostion;

    private SourceLayout mSourceLayout = null;
    private NavigationLayout mNavigationLayout = null;
    private ControlLayout mControlLayout = null;
    private DeviceManager mDeviceManager;

    /**
     * Because this flag is static, it stays false for the rest of the process, so a recreated
     * activity does move the pager on its first selection event.
     */
    private static boolean IS_FIRST_SCROLL = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bds3_main_control);
        initViewPager();
        initTextView();
        mDeviceManager = DeviceManager.getInstance(this);
        // In "demo" mode the pages are shown but no heartbeat, handler or state query is set up.
        if (DeviceManager.remoteIp != null && !DeviceManager.remoteIp.equalsIgnoreCase("demo")) {
            connect();
        }
    }

    private void connect() {
        mDeviceManager.keepHeartConnected();
        // Without this handler, heartbeat messages such as HEART_STOP_ERROR never reach the UI.
        mDeviceManager.setUIHandler(mHandler);
        queryBds3State();
    }

    private void queryBds3State() {
        mDeviceManager.queryBds3State();
    }

    private void initViewPager() {
        mPager = findViewById(R.id.vPager);
        ArrayList<View> list = new ArrayList<View>();

        mSourceLayout = new SourceLayout(this);
        mNavigationLayout = new NavigationLayout(this);
        mControlLayout = new ControlLayout(this);

        // Each view is added twice, in the same order as the gallery's image ids, so a position
        // means the same page in both adapters.
        list.add(mSourceLayout.getView());
        list.add(mNavigationLayout.getView());
        list.add(mControlLayout.getView());
        list.add(mSourceLayout.getView());
        list.add(mNavigationLayout.getView());
        list.add(mControlLayout.getView());

        mPager.setAdapter(new LimitlessPagerAdapter(this, list));

        mPager.setCurrentItem(mCurrentIndex);
    }

    private void initTextView() {
        // gallert
        Integer[] mImageIds = {
                R.drawable.bds3_bottom_source, R.drawable.bds3_bottom_navigation,
                R.drawable.bds3_bottom_control, R.drawable.bds3_bottom_source,
                R.drawable.bds3_bottom_navigation, R.drawable.bds3_bottom_control
        };

        LimitlessImageAdapter mAdapter = new LimitlessImageAdapter(this, mImageIds);
        // Reflections must be built before the adapter is handed to the gallery below.
        mAdapter.createReflectedImages();// 倒影效果

        GalleryFlow gallery = findViewById(R.id.Gallery01);

        gallery.setFadingEdgeLength(0);
        gallery.setSpacing(AppConfig.dip2px(this, 0f));
        gallery.setAdapter(mAdapter);

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Kept for onUpEventScroll, which turns the pager to the selected item.
                mPostion = position;
                // The first selection comes from the setSelection call at the end of initTextView.
                // Skipping it avoids a redundant pager jump to the position it already holds.
                if (IS_FIRST_SCROLL) {
                    IS_FIRST_SCROLL = false;
                } else {
                    mPager.setCurrentItem(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // 保持当前选中
        gallery.setSelection(mCurrentIndex);
        // This relies on mPager being set already, which holds because onCreate calls
        // initViewPager before initTextView.
        setScrollDuration();
    }

    private void setScrollDuration() {
        try {
            // ViewPager's private scroller is swapped by reflection so page changes take 600 ms
            // with an accelerating curve. If the field is missing or inaccessible, the stack trace
            // is printed and the default scroller stays in place.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixedSpeedScroller mScroller = new FixedSpeedScroller(mPager.getContext(), new AccelerateInterpolator());
            mScroller.setmDuration(600);
            mField.set(mPager, mScroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The goodbye command is sent after the default back handling has started finishing the
        // activity.
        CommandManager.getInstance(this).sendByeByeCommand();
    }

    @Override
    protected void onDestroy() {
        // Bitmaps are released and the device disconnected before super.onDestroy completes the
        // teardown.
        mControlLayout.CircleLayoutBitmapRecycle();
        mNavigationLayout.CircleLayoutBitmapRecycle();

        mDeviceManager.disconnect();
        super.onDestroy();
    }

    @Override
    public void onUpEventScroll() {
        // Called through MyListener when a touch ends, it moves the pager to the last position the
        // gallery reported.
        mPager.setCurrentItem(mPostion);
    }

    /**
     * Created during field initialisation on the main thread, so messages posted by DeviceManager
     * are handled on the UI thread, where showing a dialog is allowed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Bds3Help.HEART_STOP_ERROR:
                    ErrorUtil.showHeartStopDialog(MainActivity.this, R.string.bds3_heart_stop_tip, R.string.bds3_heart_stop_tip_content);
                    break;
                default:
                    break;
            }
        }
    };
}
