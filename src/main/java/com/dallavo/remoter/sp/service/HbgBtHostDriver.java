/*
 * Drives a native BLE voice-remote host library and turns its state into Handler messages. connect
 * starts a polling thread that reads the native status about every 10 ms. Each start, stop or
 * stack-hold change in that status becomes a message through send_JniMsg, and the first start also
 * copies the device MAC into BT_MAC. read fetches decoded voice data from the native side. close
 * sets native mode 0x12 and posts message 1004. The native library is loaded in a static block, so
 * it is bound before any instance calls a native method.
 */
package com.dallavo.remoter.sp.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class HbgBtHostDriver {
	public static final String TAG = "HBG_DrvH";
	
	private final Object mReadBufferLock = new Object();
	private Handler HBG_mHandler;
	private Context context;
	/**
	 * Volatile because the polling loop runs on its own thread and rereads this flag on every
	 * pass; setting it false from another thread ends the loop.
	 */
	public volatile boolean hostBt_V_thread_flag = false;
	/**
	 * Filled by the polling thread in reverse of the native byte order.
	 */
	public byte[] BT_MAC = new byte[6];
	private boolean LOG_ON = false;
	byte[] encodeBuff = new byte[20];
	byte[] JNIdecodeBuff;

	byte[] NullBuff = null;
	int decodeLen = 0;
	
	public HbgBtHostDriver(Context context, Handler handler)
	{
		this.context = context;
		
        HBG_mHandler = handler;
        send_infoMsg("start HBGDriver");
		if(LOG_ON) Log.d(TAG,"HBG BT voice remote Driver");
	}
	
	public void close() {
		if(LOG_ON) Log.d(TAG,"stop host bluet");
		setBLEMode(0x12);//close ble host mode
		Bundle data = new Bundle();
		Message msg = Message.obtain();
        msg.what = 1004;
        msg.setData(data);
        HBG_mHandler.sendMessage(msg);
        
        send_infoMsg("device close!");
       
	}
	public boolean connect() {
		Thread bt_Head_thread = new Thread(host_recv_thread);
		bt_Head_thread.start();
		send_infoMsg("start Driver STA thread");
		
		return true;
	}
	
	public byte[] get_BT_mac_add() 
	{
		return BT_MAC;
	}
	
	/**
	 * Passes encodeBuff and len to the native decoder and returns null, not an empty array, when
	 * nothing was decoded.
	 */
	public byte[] read(int len ) 
	{
		decodeLen=0;
		JNIdecodeBuff=sendVoiceData(encodeBuff, len);
		decodeLen = JNIdecodeBuff.length;
		if(decodeLen==0)
			return NullBuff;
		return JNIdecodeBuff;
	}
	public int set_JNI_mod(int mod) 
	{
		return setBLEMode(mod);
		
	}
	public void set_Drive_log(boolean log_en) 
	{
		//open or hide driver view log
		LOG_ON = log_en;
	}
	
	/**
	 * BT_stop_or_start makes start and stop edge-triggered: status 1 sends message 1 only on the
	 * first poll after a stop, and any other status sends message 0 only while started.
	 */
	Runnable host_recv_thread = new Runnable() {
        byte[] data=new byte[6];
        int BT_stop_or_start=0;
        int BT_stack_hold=0;

        @Override
        public void run() {
            hostBt_V_thread_flag = true;
            while (hostBt_V_thread_flag) 
            {
            	data = getBtData(1);
            	if( data[0]==1 )
            	{
            		if(BT_stop_or_start==0)
            		{
            		BT_stop_or_start=1;
        			send_infoMsg("start");
                    //return BT Mac
                    data = getBtData(2); //get ble mac address   
                    if(data.length==6)
                    {
	                    for(int i=0; i<6;i++)
	                    {
	                    	BT_MAC[5-i] = data[i];
	                    }
	                	Log.d(TAG,"mac:" +(int)BT_MAC[0]+" "+(int)BT_MAC[1]+" "+(int)BT_MAC[2]+" "+
                    	                 (int)BT_MAC[3]+" "+(int)BT_MAC[4]+" "+ (int)BT_MAC[5]);
					}
                    send_JniMsg(1);
            		}
            	} 
                else if( data[0]==2 )
                {
                	if(BT_stack_hold==0)
                	{
                	BT_stack_hold=1;
                	send_JniMsg(2);
                	}
                } 
                else if(BT_stop_or_start==1)
                {
                	// Status is neither 1 nor 2 while started, so this is treated as a disconnect.
                	BT_stop_or_start=0;
                	send_infoMsg("stop");
                	send_JniMsg(0);
                }
                try { Thread.sleep(10); } catch (InterruptedException ie) {}
                
                // after a type 2 message, ignore further ones for about 100 polling cycles
                if(BT_stack_hold>0)
                {
	                BT_stack_hold++;
	                if(BT_stack_hold>100)
	                	BT_stack_hold=0;
                }
            }
        }
    };
    /**
     * Type 1 posts 1003 and type 2 posts 1006 with key "1" set to "F5"; every other type posts
     * 1002. The 15 ms sleep afterwards blocks the caller, which is the polling thread when called
     * from the loop.
     */
    public void send_JniMsg(int typ) 
	{
    	Bundle data = new Bundle();
        Message msg = Message.obtain();
        if(typ==1)
        {
        	msg.what = 1003;
            data.putString("V2", "1");
        }
        else if(typ==2)
        {
        	msg.what = 1006;
        	data.putString("1", "F5");
        }
        else
        {
        	msg.what = 1002;
        	data.putString("V2", "1");
        }
        msg.setData(data);
        HBG_mHandler.sendMessage(msg);
        try {
            Thread.sleep(15);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
	}
    public void send_infoMsg(String msg_str) 
	{
	}
    
    static {
        System.loadLibrary("bleBThost_jni");
    }
    private native int setBLEMode(int mod);
    private native byte[] getBtData(int type);
    private native byte[] sendVoiceData(byte[] encodeBuff ,int len);
}
