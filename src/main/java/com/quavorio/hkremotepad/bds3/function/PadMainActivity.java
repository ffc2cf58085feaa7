/*
 * Activity screen for the BDS3 remote. onCreate inflates the layout, looks up every button and the
 * two CircleLayout pads, and configures the pads and their frame animation. It then registers
 * itself as click, long-click and circle listener, and connects unless the remote address is
 * missing or "demo". Each input goes through a switch on the view id or circle layout id to a
 * one-line helper that sends a command through CommandManager.getInstance. One Handler both
 * receives HEART_STOP_ERROR messages from DeviceManager and drives the background-frame runnable
 * every 200 ms. onDestroy stops that loop, recycles the pad bitmaps and disconnects.
 */
package com.quavorio.hkremotepad.bds3.function;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.quavorio.hkremotepad.R;
import com.quavorio.hkremotepad.bds3.function.command.CommandManager;
import com.quavorio.hkremotepad.bds3.function.listener.CircleLayoutListener;
import com.quavorio.hkremotepad.bds3.function.view.CircleLayout;
import com.quavorio.hkremotepad.bds3.net.Bds3Help;
import com.quavorio.hkremotepad.bds3.net.DeviceManager;
import com.quavorio.hkremotepad.bds3.tool.Bds3State;
import com.quavorio.hkremotepad.bds3.tool.ErrorUtil;

/**
 * Name : PadMainActivity
 * Description : Top level remote control of BDS3, sends commands for button clicks and circle layout input
 */
public class PadMainActivity extends Activity implements View.OnClickListener , View.OnLongClickListener , CircleLayoutListener
{
    /** button:Open power view */
    private ImageButton mPowerImageButton;
    /** button:Bds3's navigation back button */
    private ImageButton mBackImageButton;
    
    /** button:Bds3's remote control button */
    private ImageButton mRemotePowerImageButton;
    /**
     * Each remote button below is wired to onClick in initListener and dispatched by its view id;
     * the repeat button also gets a long-click handler.
     */
    private ImageButton mRemotePlayImageButton;
    private ImageButton mRemotePauseImageButton;
    private ImageButton mRemoteStopImageButton;
    private ImageButton mRemoteReplayImageButton;
    private ImageButton mRemoteBookmarkImageButton;
    private ImageButton mRemoteNextImageButton;
    private ImageButton mRemotePreviousImageButton;
    private ImageButton mRemoteZoomImageButton;
    private ImageButton mRemoteTVImageButton;
    private ImageButton mRemoteAuxButton;
    private ImageButton mRemoteCompButton;
    private ImageButton mRemoteBluetoothButton;
    private ImageButton mRemoteHdmi1Button;
    private ImageButton mRemoteHdmi2Button;
    private ImageButton mRemoteHdmi3Button;
    private ImageButton mRemoteYoutubeButton;
    private ImageButton mRemotePicasaButton;
    private ImageButton mRemoteForwardImageButton;
    private ImageButton mRemoteReverseImageButton;
    private ImageButton mRemoteDisplayButton;
    private ImageButton mRemotePopupButton;
    private ImageButton mRemoteTopmenuButton;
    private ImageButton mRemoteSurroundButton;
    private ImageButton mRemoteEjectImageButton;
    private ImageButton mRemoteDiscButton;
    private ImageButton mRemoteRadioButton;
    private ImageButton mRemoteUsbButton;
    private ImageButton mRemoteRepeatImageButton;
    /** button:Return DiscoveryActivity */
    private ImageButton mRemoteBackImageButton;
    /** button:Bds3's navigation buttons */
    private ImageButton mRemoteHomeImageButton;
    private ImageButton mRemoteOptionsImageButton;
    private ImageButton mRemoteKeyboardImageButton;
    private ImageButton mRemoteThumbnailImageButton;
    private ImageButton mRemoteProgramImageButton;
    /** Harman logo */
    private ImageView mHarmanImageView;
    /** Connection module */
    private DeviceManager mDeviceManager;
    /** Connection use handler */
    private Handler mHandler = new Handler()
    {
        // The no-argument Handler binds to the looper of the thread that builds the activity, so
        // messages and the posted runnable run on the UI thread. DeviceManager is given this
        // handler only in connect(); in demo mode it drives only the animation loop.
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // HEART_STOP_ERROR is the only code acted on here. Any other msg.what is ignored
                // without notice.
                case Bds3Help.HEART_STOP_ERROR://Heart beat packets stop ,connection stop
                    // The dialog uses this activity as its context, so it is shown over this
                    // screen.
                    ErrorUtil.showHeartStopDialog(PadMainActivity.this, R.string.bds3_heart_stop_tip, R.string.bds3_heart_stop_tip_content);
                    break;
            }
        }
    };

    /** Circle layout-control animation:The animation of control module */
    private CircleLayout mRemoteControlCircle;
    /** Circle layout-navigation animation:The animation of navigation module */
    private CircleLayout mRemoteNavigationCircle;
    /** Runnable for circle animation:Cycles the background frames of both circle layouts */
    private Runnable circleUpdaterRunnable = new Runnable()
    {
        // The counter lives in the runnable, so it persists across runs and is never reset by
        // onCreate.
        int i = 1;
        public void run()
        {
            // Frames cycle from 1 to 15. The counter starts at 1 and is incremented before use, so
            // the sequence shown is 2, 3, ..., 15, then 1, 2, and so on. A full cycle of 15 frames
            // takes 15 × 200 = 3000 ms.
            if (i < 15) 
                i++;
            else
                i = 1;
            // Both pads get the same frame index on every tick, so their backgrounds animate in
            // step.
            mRemoteControlCircle.setCircleRelativeLayoutBackgroundResource(i);
            mRemoteNavigationCircle.setCircleRelativeLayoutBackgroundResource(i);
            // The runnable re-posts itself, so the loop runs until onDestroy removes it from
            // mHandler.
            mHandler.postDelayed(circleUpdaterRunnable, 200);
        }
    };


    /**
     * The order matters. The layout must be set before initView can find views, and initView must
     * fill the fields that initParam and initListener dereference. initParam assigns
     * mDeviceManager, which connect() uses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bds3_pad_main);
        initView();
        initParam();
        initListener();
        connect();
        // The activity adds itself to the shared list in Bds3State after setup and connection have
        // been started.
        Bds3State.activities.add(this);
    }

    /**
     * Every lookup here must find its id in bds3_pad_main. initListener and initParam dereference
     * each field without a null check, so a missing id throws NullPointerException during
     * onCreate.
     */
    private void initView()
    {
        //Control control button
        mRemoteNextImageButton = findViewById(R.id.pad_main_control_btn_remote_next);
        mRemoteReverseImageButton = findViewById(R.id.pad_main_control_btn_remote_reverse);
        mRemotePreviousImageButton = findViewById(R.id.pad_main_control_btn_remote_previous);
        mRemoteForwardImageButton = findViewById(R.id.pad_main_control_btn_remote_forward);
        //Type
        mRemoteHdmi2Button = findViewById(R.id.pad_main_btn_remote_hdmi2);
        mRemotePicasaButton = findViewById(R.id.pad_main_btn_remote_picasa);
        //Control control button
        mRemoteReplayImageButton = findViewById(R.id.pad_main_control_btn_remote_replay);
        //Type
        mRemoteDiscButton = findViewById(R.id.pad_main_btn_remote_disc);
        //Control control button
        mRemotePauseImageButton = findViewById(R.id.pad_main_control_btn_remote_pause);
        mRemoteRepeatImageButton = findViewById(R.id.pad_main_control_btn_remote_repeat);
        //Type
        mRemoteHdmi3Button = findViewById(R.id.pad_main_btn_remote_hdmi3);
        //Control control button
        mRemoteStopImageButton = findViewById(R.id.pad_main_control_btn_remote_stop);
        //Type
        mRemoteYoutubeButton = findViewById(R.id.pad_main_btn_remote_youtube);
        //Control function button
        mRemoteDisplayButton = findViewById(R.id.pad_main_control_btn_remote_display);
        //Power
        mPowerImageButton = findViewById(R.id.pad_main_btn_power);
        //Control function button
        mRemotePopupButton = findViewById(R.id.pad_main_control_btn_remote_popup);
        //Type
        mRemoteBluetoothButton = findViewById(R.id.pad_main_btn_remote_bluetooth);
        //Control function button
        mRemoteTopmenuButton = findViewById(R.id.pad_main_control_btn_remote_topmenu);
        //Type
        mRemoteRadioButton = findViewById(R.id.pad_main_btn_remote_radio);
        //Control function button
        mRemoteSurroundButton = findViewById(R.id.pad_main_control_btn_remote_surround);
        //Type
        mRemoteUsbButton = findViewById(R.id.pad_main_btn_remote_usb);
        //Navigation function button
        mRemoteHomeImageButton = findViewById(R.id.pad_main_navigation_btn_remote_home);
        //Type
        mRemoteHdmi1Button = findViewById(R.id.pad_main_btn_remote_hdmi1);
        //Navigation function button
        mBackImageButton = findViewById(R.id.pad_main_navigation_btn_remote_back);
        mRemoteOptionsImageButton = findViewById(R.id.pad_main_navigation_btn_remote_options);
        //Type
        mRemoteAuxButton = findViewById(R.id.pad_main_btn_remote_aux);
        //Navigation function button
        mRemoteKeyboardImageButton = findViewById(R.id.pad_main_navigation_btn_remote_keyboard);
        mRemoteProgramImageButton = findViewById(R.id.pad_main_navigation_btn_remote_program);
        //Return discovery button
        mRemoteBackImageButton = findViewById(R.id.pad_main_btn_back);
        //Navigation function button
        mRemoteBookmarkImageButton = findViewById(R.id.pad_main_navigation_btn_remote_bookmark);
        //Control control button
        mRemotePlayImageButton = findViewById(R.id.pad_main_control_btn_remote_play);
        //Navigation function button
        mRemoteThumbnailImageButton = findViewById(R.id.pad_main_navigation_btn_remote_thumbnail);
        //Type
        mRemoteCompButton = findViewById(R.id.pad_main_btn_remote_comp);
        //Navigation function button
        mRemoteZoomImageButton = findViewById(R.id.pad_main_navigation_btn_remote_zoom);
        
        //Animation:Control module
        mRemoteControlCircle = findViewById(R.id.pad_main_control_circle_layout);
        //Animation:Navigation module
        mRemoteNavigationCircle = findViewById(R.id.pad_main_navigation_circle_layout);
        
        //Command:TV
        mRemoteTVImageButton = findViewById(R.id.bds3_pad_main_power_btn_tv);
        //Command:Power
        mRemotePowerImageButton = findViewById(R.id.bds3_pad_main_power_btn_power);
        //Command:Eject
        mRemoteEjectImageButton = findViewById(R.id.bds3_pad_main_power_btn_eject);
        
        //Open harmanview button
        mHarmanImageView = findViewById(R.id.bds3_hk_logo);
    }

    /**
     * Initiate the parameters of the circle layouts and start their animation
     */    
    private void initParam()
    {        
        // mDeviceManager is assigned here in every case, demo mode included, because onDestroy
        // calls disconnect on it whether or not connect() ran.
        mDeviceManager = DeviceManager.getInstance(this);
        
        // The six drawables follow the order the callbacks use for this pad: mute twice (OK),
        // volume up (up), volume down (down), channel left (left) and channel right (right). The
        // first two arguments are the same selector in both calls.
        mRemoteControlCircle.setSource(
                R.drawable.bds3_pad_main_control_remote_mute_selector, 
                R.drawable.bds3_pad_main_control_remote_mute_selector, 
                R.drawable.bds3_pad_main_control_remote_vol_up_selector, 
                R.drawable.bds3_pad_main_control_remote_vol_down_selector, 
                R.drawable.bds3_pad_main_control_remote_ch_left_selector, 
                R.drawable.bds3_pad_main_control_remote_ch_right_selector);
        
        mRemoteNavigationCircle.setSource(
                R.drawable.bds3_pad_main_navigation_remote_ok_selector, 
                R.drawable.bds3_pad_main_navigation_remote_ok_selector, 
                R.drawable.bds3_pad_main_navigation_remote_up_selector, 
                R.drawable.bds3_pad_main_navigation_remote_down_selector, 
                R.drawable.bds3_pad_main_navigation_remote_left_selector, 
                R.drawable.bds3_pad_main_navigation_remote_right_selector);

        // The centre (120, 120) is half of the 240 × 240 bitmap size set below, so the two pairs
        // must change together.
        mRemoteControlCircle.setCenterXY(120, 120);
        mRemoteNavigationCircle.setCenterXY(120, 120);
        
        mRemoteControlCircle.setNewBitmapSize(240, 240);
        mRemoteNavigationCircle.setNewBitmapSize(240, 240);
        
        // The 200 duration matches the 200 ms delay in circleUpdaterRunnable.
        mRemoteControlCircle.setDuration(200);
        mRemoteNavigationCircle.setDuration(200);
        
        // post rather than postDelayed, so the first frame is applied on the next pass of the UI
        // loop after onCreate returns.
        mHandler.post(circleUpdaterRunnable);
    }

    private void initListener()
    {
        // Every button shares this activity's onClick. A button left out here never reaches its
        // case in the switch.
        mRemoteForwardImageButton.setOnClickListener(this);
        mRemoteDisplayButton.setOnClickListener(this);
        mPowerImageButton.setOnClickListener(this);
        mRemotePopupButton.setOnClickListener(this);
        mRemotePlayImageButton.setOnClickListener(this);
        mRemoteAuxButton.setOnClickListener(this);
        mRemoteTopmenuButton.setOnClickListener(this);
        mRemoteYoutubeButton.setOnClickListener(this);
        mRemoteNextImageButton.setOnClickListener(this);
        mRemoteSurroundButton.setOnClickListener(this);
        mRemoteHdmi1Button.setOnClickListener(this);
        mRemoteHdmi3Button.setOnClickListener(this);
        mRemoteHomeImageButton.setOnClickListener(this);
        mRemoteReverseImageButton.setOnClickListener(this);
        mRemoteBluetoothButton.setOnClickListener(this);
        mBackImageButton.setOnClickListener(this);
        mRemoteCompButton.setOnClickListener(this);
        mRemoteReplayImageButton.setOnClickListener(this);
        mRemoteOptionsImageButton.setOnClickListener(this);
        mRemoteDiscButton.setOnClickListener(this);
        mRemoteUsbButton.setOnClickListener(this);
        mRemoteKeyboardImageButton.setOnClickListener(this);
        mRemotePauseImageButton.setOnClickListener(this);
        mRemoteBackImageButton.setOnClickListener(this);
        mRemoteProgramImageButton.setOnClickListener(this);
        mRemotePicasaButton.setOnClickListener(this);
        mRemoteRepeatImageButton.setOnClickListener(this);
        mRemoteBookmarkImageButton.setOnClickListener(this);
        mRemotePreviousImageButton.setOnClickListener(this);
        mRemoteRadioButton.setOnClickListener(this);
        mRemoteThumbnailImageButton.setOnClickListener(this);
        mRemoteStopImageButton.setOnClickListener(this);
        mRemoteHdmi2Button.setOnClickListener(this);
        mRemoteZoomImageButton.setOnClickListener(this);
        
        // Both pads report to the same CircleLayoutListener methods and pass their own layout id,
        // which the callbacks use to choose between navigation and volume or channel commands.
        mRemoteControlCircle.setCircleListener(this);
        mRemoteNavigationCircle.setCircleListener(this);

        mRemoteTVImageButton.setOnClickListener(this);
        mRemotePowerImageButton.setOnClickListener(this);
        mRemoteEjectImageButton.setOnClickListener(this);
        
        // Only these three views get long-click handling. onLongClick returns true, which consumes
        // the gesture, so a long press on power, repeat or bookmark does not also fire the normal
        // click command.
        mRemotePowerImageButton.setOnLongClickListener(this);
        mRemoteRepeatImageButton.setOnLongClickListener(this);
        mRemoteBookmarkImageButton.setOnLongClickListener(this);
        
        // Setting a click listener also makes the logo ImageView clickable. Its case in onClick
        // opens the Harman view.
        mHarmanImageView.setOnClickListener(this);
    }
    
    /** Connect to target device, unless running in demo mode */
    private void connect()
    {
        // A null address or "demo" in any letter case skips the heartbeat, the UI handler
        // registration and the state query. Button presses still call CommandManager either way.
        if(DeviceManager.remoteIp != null
                && !DeviceManager.remoteIp.equalsIgnoreCase("demo"))
        {
            // The heartbeat is started before the handler is registered and the state is queried.
            // A heartbeat failure is reported back to mHandler as HEART_STOP_ERROR.
            mDeviceManager.keepHeartConnected();
            mDeviceManager.setUIHandler(mHandler);
            queryBds3State();
        }
    }
    
    private void queryBds3State()
    {
        mDeviceManager.queryBds3State();
    }
    
    public void onClick(View v)
    {
        // View ids with no case fall through and do nothing. Note that pad_main_btn_back
        // (backDiscovery) leaves the screen, while pad_main_navigation_btn_remote_back (back) only
        // sends a Back command.
        switch (v.getId())
        {
            case R.id.bds3_hk_logo:
                openHarmanView();
                break;
            case R.id.pad_main_btn_back:
                backDiscovery();
                break;
            // pad_main_btn_power opens PowerActivity locally. The separate
            // bds3_pad_main_power_btn_power id below sends the power command to the device.
            case R.id.pad_main_btn_power://control button
                power();
                break;
            case R.id.bds3_pad_main_power_btn_tv://command button
                tvClick();
                break;
            case R.id.bds3_pad_main_power_btn_power://command button
                powerClick();
                break;
            case R.id.bds3_pad_main_power_btn_eject://command button
                ejectClick();
                break;
            case R.id.pad_main_btn_remote_disc://type button
                disc();
                break;
            case R.id.pad_main_btn_remote_hdmi1://type button
                hdmi1();
                break;
            case R.id.pad_main_btn_remote_hdmi2://type button
                hdmi2();
                break;
            case R.id.pad_main_btn_remote_hdmi3://type button
                hdmi3();
                break;
            case R.id.pad_main_btn_remote_radio://type button
                radio();
                break;
            case R.id.pad_main_btn_remote_aux://type button
                aux();
                break;
            case R.id.pad_main_btn_remote_comp://type button
                comp();
                break;
            case R.id.pad_main_btn_remote_picasa://type button
                picasa();
                break;
            case R.id.pad_main_btn_remote_youtube://type button
                youtube();
                break;
            case R.id.pad_main_btn_remote_bluetooth://type button
                bluetooth();
                break;
            case R.id.pad_main_btn_remote_usb://type button
                usb();
                break;
            case R.id.pad_main_control_btn_remote_previous://control button
                previous();
                break;
            case R.id.pad_main_control_btn_remote_replay://control button
                replay();
                break;
            case R.id.pad_main_control_btn_remote_reverse://control button
                fastReverse();
                break;
            case R.id.pad_main_control_btn_remote_pause://control button
                pause();
                break;
            case R.id.pad_main_control_btn_remote_play://control button
                play();
                break;
            case R.id.pad_main_control_btn_remote_forward://control button
                fastForward();
                break;
            case R.id.pad_main_control_btn_remote_stop://control button
                stop();
                break;
            case R.id.pad_main_control_btn_remote_next://control button
                next();
                break;
            case R.id.pad_main_control_btn_remote_repeat://control button
                repeat();
                break;
            case R.id.pad_main_navigation_btn_remote_home://navigation button
                home();
                break;
            case R.id.pad_main_navigation_btn_remote_options://navigation button
                options();
                break;
            case R.id.pad_main_navigation_btn_remote_back://navigation button
                back();
                break;
            case R.id.pad_main_navigation_btn_remote_keyboard://navigation button
                keyboard();
                break;
            case R.id.pad_main_control_btn_remote_display://control button
                display();
                break;
            case R.id.pad_main_control_btn_remote_topmenu://control button
                topMenu();
                break;
            case R.id.pad_main_control_btn_remote_popup://control button
                popUP();
                break;
            case R.id.pad_main_control_btn_remote_surround://control button
                surround();
                break;
            case R.id.pad_main_navigation_btn_remote_program://navigation button
                program();
                break;
            case R.id.pad_main_navigation_btn_remote_bookmark://navigation button
                bookmark();
                break;
            case R.id.pad_main_navigation_btn_remote_thumbnail://navigation button
                thumbmail();
                break;
            case R.id.pad_main_navigation_btn_remote_zoom://navigation button
                zoom();
                break;
        }
    }

    /**
     * The method returns true for any view, even one without a case, so no registered long press
     * ever falls through to a click.
     */
    public boolean onLongClick(View v)
    {
        switch (v.getId())
        {
            case R.id.bds3_pad_main_power_btn_power:
                powerLongClick();
                break;
            case R.id.pad_main_control_btn_remote_repeat:
                repeatAB();
                break;
            case R.id.pad_main_navigation_btn_remote_bookmark:
                bookmarkMode();
                break;
        }
        return true;
    }
    
    /**
     * The same direction maps to different commands by pad: the navigation pad sends arrow keys,
     * and the control pad sends volume (up/down), channel (left/right) or mute (OK). Ids not
     * matched are ignored.
     */
    public void onUpClick(int id)
    {
        switch (id)
        {
            case R.id.pad_main_navigation_circle_layout:
                up();
                break;
            case R.id.pad_main_control_circle_layout:
                volUP();
                break;
        }
    }

    public void onLeftClick(int id)
    {
        switch (id)
        {
            case R.id.pad_main_navigation_circle_layout:
                left();
                break;
            case R.id.pad_main_control_circle_layout:
                chLeft();
                break;
        }        
    }

    public void onRightClick(int id)
    {
        switch (id)
        {
            case R.id.pad_main_navigation_circle_layout:
                right();
                break;
            case R.id.pad_main_control_circle_layout:
                chRight();
                break;
        }        
    }

    public void onDownClick(int id)
    {
        switch (id)
        {
            case R.id.pad_main_navigation_circle_layout:
                down();
                break;
            case R.id.pad_main_control_circle_layout:
                volDown();
                break;
        }        
    }

    public void onOKClick(int id)
    {
        switch (id)
        {
            case R.id.pad_main_navigation_circle_layout:
                ok();
                break;
            case R.id.pad_main_control_circle_layout:
                mute();
                break;
        }        
    }

    /**
     * A long hold resends the same single command as a click, once per callback. How often
     * CircleLayout repeats the callback is not decided here.
     */
    @Override
    public void onUpLongHold(int id)
    {
        if(id == R.id.pad_main_control_circle_layout)
        {
            volUP();
        }
        else if(id == R.id.pad_main_navigation_circle_layout)
        {
            up();
        }
    }

    @Override
    public void onDownLongHold(int id)
    {
        if(id == R.id.pad_main_control_circle_layout)
        {
            volDown();
        }
        else if(id == R.id.pad_main_navigation_circle_layout)
        {
            down();
        }
    }

    /**
     * Left and right long holds send nothing, so channel changes and left/right navigation happen
     * only once per click.
     */
    @Override
    public void onLeftLongHold(int id)
    {
    }

    @Override
    public void onRightLongHold(int id)
    {
    }
    
    
    
    /* Below methods are command hosting */

    /** Return Discovery Activity
     *  first send bye bye command to bds3
     *  then finish current  */
    private void backDiscovery()
    {
        // The bye-bye command goes out before finish(). onDestroy then stops the animation and
        // disconnects DeviceManager.
        CommandManager.getInstance(this).sendByeByeCommand();
        finish();
    }
    /** Open Power Activity */
    private void power()
    {
        // PowerActivity is started on top of this activity, which stays on the back stack and
        // keeps its connection.
        Intent intent = new Intent();
        intent.setClass(this, PowerActivity.class);
        startActivity(intent);
    }
    
    /** Send command:Pop up */
    private void popUP()
    {
        CommandManager.getInstance(this).sendPopUP();
    }
    /** Send command:Display */
    private void display()
    {
        CommandManager.getInstance(this).sendDisplay();
    }
    /** Send command:Top menu */
    private void topMenu()
    {
        CommandManager.getInstance(this).sendTopMenu();
    }
    /** Send command:Surround */
    private void surround()
    {
        CommandManager.getInstance(this).sendSurround();
    }

    /** Send command:Channel left */
    private void chLeft()
    {
        CommandManager.getInstance(this).sendCHLeft();
    }
    /** Send command:Channel right */
    private void chRight()
    {
        CommandManager.getInstance(this).sendCHRight();
    }
    /** Send command:Volume up */
    private void volUP()
    {
        CommandManager.getInstance(this).sendVolUP();
    }
    /** Send command:Volume down */
    private void volDown()
    {
        CommandManager.getInstance(this).sendVolDown();
    }
    /** Send command:Mute */
    private void mute()
    {
        // The mute pad toggles by reading Bds3State.IS_MUTE: when muted it sends mute off,
        // otherwise mute on. This method never changes the flag, so repeated presses send the same
        // command until IS_MUTE changes.
        if(Bds3State.IS_MUTE)
        {
            CommandManager.getInstance(this).sendOffMute();
        }
        else
        {
            CommandManager.getInstance(this).sendOnMute();
        }
    }
    
    /** Send command:Replay */
    private void replay()
    {
        CommandManager.getInstance(this).sendReplay();
    }
    /** Send command:Previous */
    private void previous()
    {
        CommandManager.getInstance(this).sendPrevious();
    }
    /** Send command:Next */
    private void next()
    {
        CommandManager.getInstance(this).sendNext();
    }
    /** Send command:Fast forward */
    private void fastForward()
    {
        CommandManager.getInstance(this).sendFastForward();
    }
    /** Send command:Fast reverse */
    private void fastReverse()
    {
        CommandManager.getInstance(this).sendFastReverse();
    }
    /** Send command:Play */
    private void play()
    {
        CommandManager.getInstance(this).sendPlay();
    }
    /** Send command:Repeat */
    private void repeat()
    {
        CommandManager.getInstance(this).sendRepeat();
    }
    /**
     * Called only from a long press on the repeat button; a short press sends the plain repeat
     * command.
     */
    private void repeatAB()
    {
        CommandManager.getInstance(this).sendRepeatAB();
    }
    
    /** Send command:Home */
    private void home()
    {
        CommandManager.getInstance(this).sendHome();
    }
    /** Send command:Back */
    private void back()
    {
        CommandManager.getInstance(this).sendBack();
    }
    /** Send command:Keyboard */
    private void keyboard()
    {
        // The keyboard command is sent first, then KeyboardActivity opens on top of this screen.
        CommandManager.getInstance(this).sendKeyboard();
        startActivity(new Intent(this, KeyboardActivity.class));
    }
    /** Send command:Options */
    private void options()
    {
        CommandManager.getInstance(this).sendOptions();
    }
    /** Send command:Up */
    private void up()
    {
        CommandManager.getInstance(this).sendUP();
    }
    /** Send command:Down */
    private void down()
    {
        CommandManager.getInstance(this).sendDown();
    }
    /** Send command:Left */
    private void left()
    {
        CommandManager.getInstance(this).sendLeft();
    }
    /** Send command:Right */
    private void right()
    {
        CommandManager.getInstance(this).sendRight();
    }
    /** Send command:OK */
    private void ok()
    {
        CommandManager.getInstance(this).sendOK();
    }
    
    /** Send command:Program */
    private void program()
    {
        CommandManager.getInstance(this).sendProgram();
    }
    /** Send command:Bookmark */
    private void bookmark()
    {
        CommandManager.getInstance(this).sendBookmark();
    }
    /**
     * Called only from a long press on the bookmark button; a short press sends the plain bookmark
     * command.
     */
    private void bookmarkMode()
    {
        CommandManager.getInstance(this).sendBookmarkMode();
    }
    /** Send command:Thumbmail */
    private void thumbmail()
    {
        CommandManager.getInstance(this).sendThumbmail();
    }
    /** Send command:Zoom */
    private void zoom()
    {
        CommandManager.getInstance(this).sendZoom();
    }
    
    /** Send command:Disc */
    private void disc()
    {
        CommandManager.getInstance(this).sendDisc();
    }
    /** Send command:USB */
    private void usb()
    {
        CommandManager.getInstance(this).sendUSB();
    }
    /** Send command:Bluetooth */
    private void bluetooth()
    {
        CommandManager.getInstance(this).sendBluetooth();
    }
    /** Send command:Youtube */
    private void youtube()
    {
        CommandManager.getInstance(this).sendYoutube();
    }
    /** Send command:Picasa */
    private void picasa()
    {
        CommandManager.getInstance(this).sendPicasa();
    }
    /** Send command:Comp */
    private void comp()
    {
        CommandManager.getInstance(this).sendComp();
    }
    /** Send command:Aux */
    private void aux()
    {
        CommandManager.getInstance(this).sendAUX();
    }
    /** Send command:Radio */
    private void radio()
    {
        CommandManager.getInstance(this).sendRadio();
    }
    /** Send command:Hdmi3 */
    private void hdmi3()
    {
        CommandManager.getInstance(this).sendHdmi3();
    }
    /** Send command:Hdmi2 */
    private void hdmi2()
    {
        CommandManager.getInstance(this).sendHdmi2();
    }
    /** Send command:Hdmi1 */
    private void hdmi1()
    {
        CommandManager.getInstance(this).sendHdmi1();
    }
    /** Send command:Pause */
    private void pause()
    {
        CommandManager.getInstance(this).sendPause();
    }
    /** Send command:Stop */
    private void stop()
    {
        CommandManager.getInstance(this).sendStop();
    }
    /** Send command:Eject click */
    private void ejectClick()
    {
        CommandManager.getInstance(this).sendEjectClick();
    }
    /** Send command:Power click */
    private void powerClick()
    {
        // A short press on the device power button. The long press on the same button goes to
        // powerLongClick.
        CommandManager.getInstance(this).sendPowerClick();
    }
    /** Send command:Power long click */
    private void powerLongClick()
    {
        CommandManager.getInstance(this).sendPowerLongClick();
    }
    /** Send command:TV click */
    private void tvClick()
    {
        CommandManager.getInstance(this).sendTVClick();
    }
    /** Send command:open harman view */
    private void openHarmanView()
    {
        // Reached from a click on the Harman logo image.
        CommandManager.getInstance(this).openHarmanView();
    }
    
    /**
     * The runnable is removed first so it cannot set frames on bitmaps that are recycled in the
     * next two lines. The device is disconnected before super.onDestroy runs.
     */
    protected void onDestroy()
    {
        mHandler.removeCallbacks(circleUpdaterRunnable);
        mRemoteNavigationCircle.CircleAnimationViewBitmapRecycle();
        mRemoteControlCircle.CircleAnimationViewBitmapRecycle();
        mDeviceManager.disconnect();
        super.onDestroy();
    }
}
