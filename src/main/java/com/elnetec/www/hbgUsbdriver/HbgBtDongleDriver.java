/*
 * Drives a USB remote dongle identified by a vendor/product ID pair. It finds and opens the
 * device, then runs a background loop that reads input reports and turns them into Android key
 * events, handler messages and buffered voice bytes. The expected order is search(), which may
 * first request USB permission and return false, then connect(), which claims the interface found
 * by search and starts the receive thread. disconnect() or close() stop that thread by clearing
 * usbBt_V_thread_flag. Voice payloads go into a 4000-byte ring that the receive thread writes and
 * read(int) drains, passing each chunk to the native sendVoiceData and returning its result.
 */
package com.elnetec.www.hbgUsbdriver;

import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class HbgBtDongleDriver {

    /**
     * The receive thread sets this to true when it starts, and its loop runs only while it stays
     * true. Clearing it from disconnect() or close() ends the thread once the current read
     * returns, within about the 100 ms read timeout.
     */
    public  boolean usbBt_V_thread_flag=false;             //voice 线程启动标志
    public  boolean usbBt_found_flag=false;                //找到USB 语音设备标志

    /**
     * Set true by connect() and by a voice-key-down report, false by a voice-key-up report;
     * VoiceKeyIsOn() exposes it.
     */
    public  boolean voice_key_sta=false;                   //语音按键按下标志  按下时为 true

    public boolean  usb_device_conneted=false;
    public  UsbManager myUsbManager =null;

    /**
     * Compared with every attached device in enumerateDevice(); change them through
     * set_usb_VID_PID before search() for the change to take effect.
     */
    private int       VendorID = 0x1A5D;
    private int      ProductID = 0xC585;

    private static final int USB_READ_TIMEOUT_MILLIS = 100;
    private static final int USB_WRITE_TIMEOUT_MILLIS = 1000;
    private static final String TAG = "HBG_Drv";
     private boolean LOG_ON = false;
    private Handler HBG_mHandler;
    private UsbDeviceConnection connection;

    private  UsbDevice myUsbDevice;
    private UsbInterface myusbInterface;
    private Context context;

    /**
     * Action of the broadcast PendingIntent that requestPermission uses to deliver the user's
     * answer.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";  //Voice usb
    private PendingIntent mPermissionIntent;


    static {
        // Loads the native library behind sendVoiceData and setBLEMode when the class initializes;
        // if it cannot be found, loading the class fails with UnsatisfiedLinkError.
        System.loadLibrary("bleBTdongle_jni");
    }

    public boolean lockDevice()
    {
        return  true;
    }


    public boolean VoiceKeyIsOn()
    {
        return voice_key_sta;
    }


    public boolean isRun()
    {
        return  usbBt_V_thread_flag;
    }

    public void set_usb_VID_PID(int vid,int pid)
    {
        VendorID=vid;
        ProductID=pid;
    }

    public void set_Drive_log(boolean sta)
    {
        LOG_ON=sta;
    }

    /**
     * Resets the native side through setBLEMode(0); connect() calls this before it starts the
     * receive thread.
     */
    public void clear_adpcm_sta()
    {
        setBLEMode(0);
    }

    private native byte[] sendVoiceData(byte[] data,int len);
    private native void  setBLEMode(int flag);

    public  HbgBtDongleDriver(Context  context, UsbManager myUsbManager, Handler mHandler) {
        this.context =context;
        this.myUsbManager = myUsbManager;
        HBG_mHandler =mHandler;
        // Built once here and reused for every permission request made by searchDevice().
        mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
        Log.d(TAG, "HBG BT voice remote Driver");
    }

    // 枚举USB 设备；
    private  void enumerateDevice() {

       if(LOG_ON) Log.d(TAG, "enu dev");
        if (myUsbManager == null)
        {
            return;
        }
        else
        {
            //获取到设备表
            HashMap<String, UsbDevice> deviceList = myUsbManager.getDeviceList();
            //列出数据
            if (!deviceList.isEmpty()) {
                StringBuffer sb = new StringBuffer();
                for (UsbDevice device : deviceList.values()) {
                    if(LOG_ON) Log.d(TAG,"DeviceInfo: " + device.toString());
                    // Takes the first device whose vendor and product IDs both match. If none
                    // matches, myUsbDevice keeps what an earlier search found, or stays null.
                    if(device.getVendorId() == VendorID &&  device.getProductId() == ProductID )
                    {
                        sb.append(device.toString()).append("\n");
                        if(LOG_ON) Log.d(TAG, "枚举Info: " + device.getVendorId() +" , "+device.getProductId());
                        myUsbDevice = device;
                        Log.d(TAG, "枚举设备成功");
                        break;
                    }
                }
            }

        }
    }

    private static final int UNKNOWN = 0;   //未知设备 、厂商设备、键盘鼠标等设备
    private static final int isKEY = 1;         //键盘
    private static final int isVOICE = 2;   //语音设备

    /**
     * Device class 2 gives isKEY. Otherwise, byte 7 of the raw descriptors equal to 64 gives
     * UNKNOWN, and class 0 or 255 gives isVOICE. Any exception, including one from a null
     * connection, is caught and the result stays UNKNOWN.
     */
    private int getDeviceType() {
        int iRet = UNKNOWN;
        try {
            if (myUsbDevice.getDeviceClass() == 2) {
                iRet = isKEY;
            } else {
                // getRawDescriptors is reached through reflection, so a missing method shows up as
                // an exception caught below.
                byte[] rawDescriptors = (byte[]) connection.getClass().getMethod("getRawDescriptors", new Class[0]).invoke(connection, new Object[0]);
                if (rawDescriptors[7] == (byte) 64) {
                    iRet = UNKNOWN;
                } else if (myUsbDevice.getDeviceClass() == 0 || myUsbDevice.getDeviceClass() == 255) {
                    iRet = isVOICE;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(LOG_ON) Log.d(TAG, "mDeviceType:" + iRet);
        return iRet;
    }



    /**
     * Scans only interface 0. An endpoint at address 129 or 131 becomes the read endpoint, records
     * the interface for connect() to claim and sets usbBt_found_flag. Address 2 becomes the write
     * endpoint. If both 129 and 131 are present, whichever comes later in the list wins.
     */
    private void openDevice() {
        if(LOG_ON) Log.d(TAG, "openDevice");
        if(myUsbDevice ==null)
        {
            Log.e(TAG, "没有设备");
            return;
        }
        Log.d(TAG, "openDevice:"+myUsbDevice.getInterfaceCount());
        if (myUsbDevice.getInterfaceCount() == 0) {
            Log.e(TAG, "设备获取错误，非标准HID设备");
            return;
        }
        UsbInterface intf = myUsbDevice.getInterface(0); //点出正确HID Interface

        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            if(LOG_ON) Log.d(TAG, "EPoint:" + ep);
            // In the USB standard an address with bit 7 set (129 = 0x81, 131 = 0x83) is an IN
            // endpoint; 2 is an OUT endpoint.
            switch (ep.getAddress()) {
                case 129:
                case 131:
                    mReadEndpoint = ep;
                    myusbInterface = intf;
                    usbBt_found_flag =true;
                    if(LOG_ON) Log.d(TAG, "found endpoit!");
                    break;
                case 2:
                    mWriteEndpoint = ep;
                    break;
            }
        }
    }

    /**
     * Reads exactly length bytes over the control pipe with a 100 ms timeout. A short read or a
     * negative error result throws an IOException that carries the value in hex and the result.
     */
    private final byte[] inControlTransfer(int requestType, int request, int value, int index, int length) throws IOException {
        byte[] buffer = new byte[length];
        int result = connection.controlTransfer(requestType, request, value, index, buffer, length, 100);
        if (result == length) {
            return buffer;
        }
        throw new IOException(String.format("ControlTransfer with value 0x%x failed: %d", new Object[]{Integer.valueOf(value), Integer.valueOf(result)}));
    }

    /**
     * Request type 192 (0xC0) makes this a device-to-host vendor request, sent with request code
     * 1.
     */
    private final byte[] vendorIn(int value, int index, int length) throws IOException {
        return inControlTransfer(192, 1, value, index, length);
    }

    /**
     * A null buffer sends a zero-length transfer. Any byte count other than the buffer length
     * throws, and so does an error result; the timeout is 1000 ms.
     */
    private final void outControlTransfer(int requestType, int request, int value, int index, byte[] buffer) throws IOException {
        int length = 0;
        if (buffer != null) {
            length = buffer.length;
        }
        int slen = connection.controlTransfer(requestType, request, value, index, buffer, length, 1000);
        if (slen != length) {
            throw new IOException(String.format("ControlTransfer with value 0x%x failed: %d", new Object[]{Integer.valueOf(value), Integer.valueOf(slen)}));
        }
    }

    private final void vendorOut(int value, int index, byte[] buffer) throws IOException {
        outControlTransfer(64, 1, value, index, buffer);
    }

    /**
     * Returns true only when a matching device exists and permission is already held. Otherwise it
     * asks the system for permission and returns false, so the caller must call search() again
     * after the user answers.
     */
    private boolean searchDevice() {
        enumerateDevice();
        boolean bRet = false;
        if (myUsbDevice != null) {
            if (myUsbManager.hasPermission(myUsbDevice)) {
                bRet = true;
                if(LOG_ON) Log.d(TAG, "have permission");
            } else {
                myUsbManager.requestPermission(myUsbDevice, mPermissionIntent);
            }
        }
        return bRet;
    }

     private UsbEndpoint mWriteEndpoint;     //输出端口
     private UsbEndpoint mReadEndpoint;
      private UsbDeviceConnection myconnection;

     private final Object mReadBufferLock = new Object();
     private final Object mWriteBufferLock = new Object();


    /**
     * Reused by every read and reset under mReadBufferLock, so each call returns only the bytes of
     * its own transfer.
     */
    private ByteArrayOutputStream bufferOS = new ByteArrayOutputStream();

    /**
     * Returns one report of at most 32 bytes. It returns an empty array when the transfer times
     * out, fails or throws.
     */
    private  byte []usbread()
    {

        synchronized (mReadBufferLock)
        {
                try
                {
                    bufferOS.reset();
                    byte[] buffer = new byte[32];
                    // The short timeout keeps the receive loop from blocking for long, so it
                    // notices a cleared thread flag quickly.
                    int len = connection.bulkTransfer(mReadEndpoint, buffer, buffer.length, USB_READ_TIMEOUT_MILLIS);
                    if (len > -1) {
                        bufferOS.write(buffer, 0, len);
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
        }

          return   bufferOS.toByteArray();
    }


    /**
     * Stops the receive loop and releases interface 0. It keeps myUsbDevice, the endpoints and
     * usbBt_found_flag, so connect() can be called again without another search.
     */
    public boolean disconnect() {
        if(LOG_ON) Log.d(TAG,"disconnect voice:" + connection);
        usbBt_V_thread_flag=false;
        usb_device_conneted=false;
        try {
            if (connection != null) {
                connection.releaseInterface(myUsbDevice.getInterface(0));
                connection.close();
                connection=null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Runs the permission check and the endpoint scan, then returns the found flag. That flag
     * stays true from an earlier successful scan until close() clears it.
     */
    public boolean search() {
        Log.d(TAG,"search");
        if (searchDevice()) {
            openDevice();
        }
        return usbBt_found_flag;
    }

    public boolean haveDevice()
    {
        return usbBt_found_flag;
    }

    /**
     * Clears the state flags only and leaves the connection open; disconnect() is the method that
     * closes it.
     */
    public void close()
    {
        if(LOG_ON) Log.d(TAG, "stop USB bluet");
        usbBt_V_thread_flag=false;         //关闭USB发声
        usb_device_conneted=false;

        usbBt_found_flag=false;
    }


    public boolean connect() {
        if(LOG_ON) Log.d(TAG, "connect device");
        boolean ret = true;
        UsbManager usbman = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
        if(myUsbDevice==null) {
            return  false; //没有设备列表
        }
        else if(usbman==null)  return  false;

        // Requires a successful search() first: claimInterface uses myusbInterface, and the thread
        // reads mReadEndpoint. Without them, or when the device cannot be opened or claimed, it fails.
        if (connection != null) connection.close();
        // Any previous connection is closed just above, so reconnecting does not leave the old one
        // open.
        connection = usbman.openDevice(myUsbDevice);
        ret = connection != null && myusbInterface != null && connection.claimInterface(myusbInterface, true);

        // voice_key_sta starts as true, and the native mode is reset before the thread begins
        // filling the ring buffer.
        if (ret) {
            usb_device_conneted = true;
            voice_key_sta=true;
            clear_adpcm_sta();
            new Thread(recv_thread).start();
        }
        return ret;
    }

     /**
      * Receive loop started by connect(). Each pass calls read(), which does one USB read and
      * dispatches the report; exceptions are logged and the loop goes on.
      */
     Runnable   recv_thread=new Runnable()
     {
         public void run(){
             if(LOG_ON)  Log.d(TAG, "Runnable running");
             // The flag is raised here, inside the new thread, so isRun() can still report false
             // briefly after connect() returns.
             usbBt_V_thread_flag = true;             //启动语音线程
            while (usbBt_V_thread_flag){
                try {
                    read();
                }
                catch (Exception e)
                {
                    Log.e(TAG, "inDataerror!");
                }

                if(usbBt_V_thread_flag ==false) break;
            }

             if(LOG_ON)Log.d(TAG, "had end recv thread!");
         }

         // maps HID keyboard usage codes to Android key codes
         public void setKeycode(byte bCode) {
                 int iCode = 0;
                 if (bCode == 82) {
                     iCode = KeyEvent.KEYCODE_DPAD_UP;
                 } else if (bCode == 81) {
                     iCode = KeyEvent.KEYCODE_DPAD_DOWN;
                 } else if (bCode == 79) {
                     iCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                 } else if (bCode == 80) {
                     iCode = KeyEvent.KEYCODE_DPAD_LEFT;
                 } else if (bCode == 40) {
                     iCode = KeyEvent.KEYCODE_DPAD_CENTER;
                 } else if (bCode == 102) {
                     iCode = KeyEvent.KEYCODE_POWER;
                 } else if (bCode == 102) {
                     iCode = KeyEvent.KEYCODE_F1;
                 } else if (bCode == 75) {
                     iCode = KeyEvent.KEYCODE_PAGE_UP;
                 } else if (bCode == 78) {
                     iCode = KeyEvent.KEYCODE_PAGE_DOWN;
                 } else if (bCode == 74) {
                     iCode = KeyEvent.KEYCODE_HOME;
                 } else if (bCode == 41) {
                     iCode = KeyEvent.KEYCODE_BACK;
                 } else if (bCode == 59) {
                     iCode = KeyEvent.KEYCODE_F2;
                 }
                 // Any code not listed above leaves iCode at 0 and is ignored.
                 if (iCode != 0) {
                     Log.d(TAG, "want send:" + iCode);
                     sendKeyCode(iCode);
                 }

         }


          // Injects a key press and release on a new thread, so the synchronous injection cannot
          // stall the USB receive loop. Failures are only logged.
          private void  sendKeyCode(int iCode)
          {
              new Thread() {
                  @Override
                  public void run() {
                      try {
                          Instrumentation inst = new Instrumentation();
                          inst.sendKeyDownUpSync(iCode);
                      } catch (Exception e) {
                          Log.e(TAG,e.toString());
                      }
                  }
              }.start();
              Log.d(TAG, "had send key:" + iCode);
          }

          // Sorts each report by length. More than 19 bytes is a voice packet copied into the
          // ring. Exactly 9 bytes is a key report, and its byte 3 goes to setKeycode. Exactly 3
          // bytes starting with 3 is a control report for the voice key, volume and menu.
          public void read() {
              Bundle  tBundle = new Bundle();
              Message tMsg = Message.obtain();
              byte []inData = usbread();  //实时采集声音
               if(inData.length>0)  {
                   if(inData.length>19)  //20语音包
                   {
                       // Voice bytes are written in steps of 20 at offsets 0, 20, …, 3980. After
                       // the write at 3980 the index is 4000, and the next packet resets it to 0
                       // before copying. Byte 0 of each packet is skipped and bytes 1 to 20 are
                       // stored.
                       if(wRingCount>4000-2)  wRingCount=0;
                       System.arraycopy(inData,1,readFromRemoteBuff,wRingCount,20);
                       wRingCount+=20;
                   }
                   else
                   {
                       if(LOG_ON) Log.d(TAG,"len:"+inData.length);
                       if(inData.length==9)
                       {
                           setKeycode(inData[3]);

                           if(LOG_ON) Log.d(TAG,"9button:"+inData[0]+"|"+inData[1]+"|"+inData[2]+"|"+inData[3]+"|"+inData[4]+"|"+inData[5]+"|"+inData[6]+"|"+inData[7]+"|"+inData[8]);
                       }
                       else if(LOG_ON) Log.d(TAG,"3button:"+inData[0]+"|"+inData[1]+"|"+inData[2]);
                   }


                  if(inData.length==3)
                  {
                      Log.d(TAG,"DATA:"+inData[1]+"|"+inData[2]);
                      if(inData[0]==3)
                      {
                          // Byte 1 equal to 0 marks the voice key as released (message 1002, "V1"
                          // = "0"). Bytes 0xff then 0 mark it as pressed (1003, "V2" = "1"). Both
                          // messages go to the Handler given to the constructor.
                          if(inData[1]==0 )
                          {
                              voice_key_sta =false;
                              tMsg.what = 1002;  //Key Voice up
                              tBundle.putString("V1", "0");
                              tMsg.setData(tBundle);
                              HBG_mHandler.sendMessage(tMsg);
                              if(LOG_ON) Log.d(TAG,"up voice button");
                          }
                          else  if((inData[1]==(byte)(0xff) & inData[2]==0))
                          {
                              voice_key_sta =true;
                              tMsg.what=1003;  //Key Voice down
                              tBundle.putString("V2","1");
                              tMsg.setData(tBundle);
                              HBG_mHandler.sendMessage(tMsg);
                              if(LOG_ON)  Log.d(TAG,"down voice button");
                          }
                          else  if((inData[1]==(byte)(0xe9) & inData[2]==0 ))  //VOL+
                          {
                              if(LOG_ON)    Log.d(TAG,"VOL+");
                              sendKeyCode(KeyEvent.KEYCODE_VOLUME_UP);
                          }
                          else  if((inData[1]== (byte)(0xea) & inData[2]==0))  //VOL-
                          {
                              if(LOG_ON)Log.d(TAG,"VOL-");
                              sendKeyCode(KeyEvent.KEYCODE_VOLUME_DOWN);
                          }
                          else  if((inData[1]==(byte)(0x40) & inData[2]==0))  // Menu
                          {
                              if(LOG_ON)Log.d(TAG,"menu");
                              sendKeyCode(KeyEvent.KEYCODE_MENU);

                          }
                      }
                  }
               }
          }

    };


    /**
     * Write index into readFromRemoteBuff, advanced only by the receive thread; rRingCount is the
     * read index, advanced only by read(int).
     */
    private int   wRingCount=0;
    private int   rRingCount=0;
    byte [] readFromRemoteBuff =new byte[4000];

    /**
     * Takes nlen, which must be a multiple of 80, and consumes nlen/4 ring bytes. Returns null
     * when nlen is invalid, when the two indices are equal, or when fewer than clen + 19 bytes are
     * waiting. Otherwise it returns what the native sendVoiceData produces from the chunk.
     */
    public  byte[] read(int nlen) {
        byte [] buff=null;
        // Example: nlen = 320 gives clen = 80, which is four 20-byte voice packets; nlen = 100
        // fails the modulo check and yields null.
        int clen=nlen/4;
        if(nlen %80 >0) Log.e(TAG,"you set length is error!");
        else
        {
            byte [] myDesBuff=new byte[clen];
             if(wRingCount >rRingCount)
             {
                    // Example: with w = 200, r = 0 and clen = 80, 200 > 98 holds, so bytes 0 to 79
                    // are taken and r becomes 80.
                    if(wRingCount-rRingCount>clen+18)
                     {
                         System.arraycopy(readFromRemoteBuff,rRingCount,myDesBuff,0,clen);
                         buff =sendVoiceData(myDesBuff,clen);
                         rRingCount+=clen;
                         Log.d(TAG," "+buff[3]+buff[4]+buff[5]+buff[6]+buff[100]+buff[101]+buff[102]);
                         Log.d(TAG," "+buff[1194]+buff[1195]+buff[1196]+buff[1197]+buff[1198]+buff[1199]);
                     }
                }
                 else if(wRingCount<rRingCount)
                 {
                        // Once the writer has wrapped, the waiting bytes are the tail from r to
                        // 4000 plus the head up to w; for example, r = 3960 and w = 100 give 140.
                        if(4000-rRingCount+wRingCount>clen+18)
                         {
                            // Example: with r = 3960 and clen = 80, 4040 is not below 4001, so 40
                            // bytes come from 3960 to 3999, 40 from 0 to 39, and r becomes 40.
                            if(rRingCount+clen<4001)
                             {
                                 System.arraycopy(readFromRemoteBuff,rRingCount,myDesBuff,0,clen);
                                 rRingCount+=clen;
                             }
                            else {
                                   // wrap around the end of the ring buffer
                                   System.arraycopy(readFromRemoteBuff,rRingCount,myDesBuff,0,4000-rRingCount);
                                   System.arraycopy(readFromRemoteBuff,0,myDesBuff,4000-rRingCount,clen+rRingCount-4000);
                                   rRingCount=clen+rRingCount-4000;
                                 }

                             buff =sendVoiceData(myDesBuff,clen);
                             Log.d(TAG," "+buff[3]+buff[4]+buff[5]+buff[6]+buff[100]+buff[101]+buff[102]);
                             Log.d(TAG," "+buff[1194]+buff[1195]+buff[1196]+buff[1197]+buff[1198]+buff[1199]);

                         }
                }
        }
        // A null result means no chunk was consumed, and the read index is unchanged.
        return  buff;
     }


}
