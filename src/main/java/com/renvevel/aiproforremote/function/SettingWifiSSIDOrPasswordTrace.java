/*
 * Tracks one in-progress change of the device's Wi-Fi SSID or password, held as a process-wide
 * singleton. startTrace records the old and new credentials, sets the in-progress flag and sends
 * the change command. changeSuccess, while the flag is set, passes both credential pairs to
 * DeviceLinkManager and broadcasts success. closeTrace clears the flag and reconnects to the new
 * network. openLinkTimer arms a one-shot 20 s fallback that resets the state, broadcasts
 * "wifirestart_end" and refreshes the device Wi-Fi state. clearState cancels that timer without
 * broadcasting.
 */
package com.renvevel.aiproforremote.function;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.manager.DeviceLinkManager;
import com.renvevel.aiproforremote.manager.DeviceWifiManager;

import java.util.Timer;
import java.util.TimerTask;

public class SettingWifiSSIDOrPasswordTrace {
    /**
     * 20 * 1000 = 20000 ms, the delay before the fallback in openLinkTimer runs.
     */
    public static final int RESTART_WAITTIME = 20 * 1000;
    public void Logd(String msg){
        Application.Logd(getClass().getCanonicalName(), msg);
    }

    /**
     * Holder idiom: instance is created when this nested class is first accessed, normally through
     * getInstance.
     */
    public static class SettingWifiSSIDOrPasswordTraceProduce {
        public static SettingWifiSSIDOrPasswordTrace instance = new SettingWifiSSIDOrPasswordTrace();
    }

    public static SettingWifiSSIDOrPasswordTrace getInstance() {
        return SettingWifiSSIDOrPasswordTraceProduce.instance;
    }
    boolean bSettingWifiSSIDState;
    boolean bLinkState;
    private Timer LinkStateTimer;
    String oldWifiSSID;
    String oldWifiPassword;
    String newWifiSSID;
    String newwifiPassword;
    public boolean isbSettingWifiSSIDState() {
        return bSettingWifiSSIDState;
    }

    public void setbSettingWifiSSIDState(boolean bSettingWifiSSIDState) {
        this.bSettingWifiSSIDState = bSettingWifiSSIDState;
    }

    public void changeWifiInfoFailue()
    {
        setbSettingWifiSSIDState(false);
        UtilAssist.Util_SendBroadCast("changewifiinfo_failue");
    }
    public void startTrace(String oldWifiSSID,String oldWifiPassword,
                                   String newWifiSSID,String newWifiPassword){
        // A second startTrace while a change is pending returns early, and its credentials are
        // discarded.
        if(bSettingWifiSSIDState)
        {
            return;
        }
        setbSettingWifiSSIDState(true);

        // The credentials are stored before the command is sent, so changeSuccess and closeTrace
        // can use them later.
        this.oldWifiSSID = oldWifiSSID;
        this.oldWifiPassword = oldWifiPassword;
        this.newWifiSSID = newWifiSSID;
        this.newwifiPassword = newWifiPassword;
        AmbaDeviceCommand.setWifiSSIDOrPassword(newWifiSSID,newWifiPassword);

    }

    public void closeTrace() {
        setbSettingWifiSSIDState(false);
        UtilAssist.Util_SendBroadCast("wifirestart_success_link");
        // Reconnects using the credentials from the most recent startTrace.
        DeviceWifiManager.getInstance().Connect(this.newWifiSSID,this.newwifiPassword);
    }
    public void changeSuccess(){
        // Ignored unless a trace is active, for example after clearState or after the timer has
        // fired.
        if(bSettingWifiSSIDState) {
            Logd("150328 -- closeCommandSocket -- 4");
            DeviceLinkManager.getInstance().changeContent(this.oldWifiSSID, this.oldWifiPassword, this.newWifiSSID, this.newwifiPassword);
            bLinkState = true;
            UtilAssist.Util_SendBroadCast("changewifiinfo_success");
        }
    }

    public void openLinkTimer(){
        // A new Timer with its own thread is created on each call. The task runs once after
        // RESTART_WAITTIME.
        LinkStateTimer = new Timer();
        LinkStateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logd("150324 -- run -- schedule");
                setbSettingWifiSSIDState(false);
                setAutoContectNewWifi(false);
                bLinkState = false;
                /*关闭定时*/
                closeLinkTimer();
                /*通知WiFi重启结束*/
                UtilAssist.Util_SendBroadCast(
                        "wifirestart_end");
                DeviceWifiManager.getInstance().updateDeviceWifiState();

                setbSettingWifiSSIDState(false);
            }
        }, RESTART_WAITTIME);
    }
    public void closeLinkTimer() {
        if (LinkStateTimer != null) {
            LinkStateTimer.cancel();
            LinkStateTimer = null;
        }
    }
    public boolean isbLinkState() {
        return bLinkState;
    }
    public void setAutoContectNewWifi(boolean flag ){
    }

    /**
     * Resets the same flags as the timer path but sends no broadcast and does not refresh the
     * Wi-Fi state.
     */
    public void clearState()
    {
        closeLinkTimer();
        bSettingWifiSSIDState = false;
        bLinkState = false;
    }
}
