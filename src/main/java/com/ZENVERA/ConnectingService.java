/*
 * Keeps one Bluetooth serial link to a remote device open, sends it hex command frames and turns
 * the frames it gets back into broadcasts. A start intent carrying BLUETOOTH_ADDRESS goes to
 * ServiceHandler on a background looper, which starts ConnectThread. When the connection succeeds,
 * manageConnectedSocket starts ConnectedThread, the reader that sizes each frame by its type byte
 * and broadcasts it. Bound clients send frames through IncomingHandler, which routes them to
 * BTSimulation in test mode, and a "check" broadcast supplies ClientID and MeterID for the pairing
 * frame. The first B0 reply starts the control loop. A read failure, or more than three control
 * frames sent with no frame received, ends in connectionLost, which broadcasts once and stops the
 * service.
 */
package com.ZENVERA;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.UUID;

public class ConnectingService extends Service {
	private static final String TAG = "ConnectingService";//顯示目前的Log用

	private static final UUID MY_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");//藍芽SPP的UUID
	
	private BluetoothAdapter mAdapter; //藍芽的adapter
	private Looper mServiceLooper;//Service Looper
	private ServiceHandler mServiceHandler = null;//Service handler
	private ConnectThread mConnectThread = null; //連線藍芽的thread(client)
	private ConnectedThread mConnectedThread = null;//已經連線藍芽的thread，持續進行藍芽的讀寫等工作
	
	
	/**
	 * Written only by the reader thread. A frame with an unrecognised type byte gets -1.
	 */
	private int CommandType = 0; //在mConnected裡看藍芽回傳的機器指令為何
	private String Address;//藍芽裝置的MAC
	
	/**
	 * A new value is picked up by the control loop at its next sleep.
	 */
	public int ControlThread_sleeptime = 3000;//ControlThread的Sleep Time，每次傳送指令的間隔時間
	private Thread ControlThread;//傳送指令，維持與B0控制的thread
	
	/**
	 * Set false once a connection attempt starts, and back to true on failure or loss. While it is
	 * false, further start requests are only logged.
	 */
	private boolean first = true;//確定是否是Service第一次開啓
	private boolean isTestVersion = false; //判斷是否要開啓測試藍芽的功能
	/**
	 * Volatile because it is written by the main thread, the reader thread and ConnectingService
	 * callbacks, and read by the control loop on its own thread.
	 */
	private volatile boolean lostcontrol = false;//藍芽失去了B0的控制
	
	private CheckDataReceiver dataReceiver = null;//與外界溝通的Reciver，會透過它將配對成功的clientID與meterID拿回來，繼續做動作
	
	private String ClientID = null;//配對成功後會拿到的clientID，control thread會拿來做動作
	private String MeterID = null;//配对成功后会拿到的meterID，control thread会拿来做动作

	/**
	 * CommandType codes the reader assigns to the type bytes 0xB0 to 0xB9; each number equals the
	 * second hex digit of its byte.
	 */
	private static final int B0 = 0;
	private static final int B1 = 1;
	private static final int B2 = 2;
	private static final int B3 = 3;
	private static final int B4 = 4;
	private static final int B5 = 5;
	private static final int B6 = 6;
	private static final int B7 = 7;
	private static final int B8 = 8;
	private static final int B9 = 9;

	/**
	 * Values of Message.what understood by IncomingHandler; a SENDING_MSG message carries its
	 * frame as the "sendMessage" byte array in its data bundle.
	 */
	static final int SENDING_MSG = 1;//用來判斷送出藍芽的指令
	static final int CONNECTION_LOST = 2;	//用來判斷藍芽連線中斷
	static final int CHANGE_CONTROLTHREAD_SLEEPTIME = 3;
    
	public static final int ACCEPT_MSG = 2;	//用來判斷接收到藍芽連線回傳的data
	
	public static final int STATE_CONNECTED = 1;//狀態為已連線
	public static final int STATE_LOST_CONNECT = 3;//狀態為中斷連線

	private BTSimulation mBTSimulation;
	
	/**
	 * Built in a field initializer while the service is constructed, so it handles client messages
	 * on the main thread.
	 */
	class IncomingHandler extends Handler {//與外界溝通的handler
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SENDING_MSG:
				// In test mode the frame never reaches a socket, and the simulated reply is
				// broadcast under the same action and extras as a real reply.
				if(isTestVersion){//當為測試模式的話，則接收指令後會將此指令傳到BTSiumlation裡面，再將生產的相對應回傳的指令傳出，拿去accpetmassage做處理
					Log.d(TAG,"testVersion");
					Bundle data = msg.getData();
					mBTSimulation.Write(data.getByteArray("sendMessage"));
					Intent intent = new Intent();
					intent.putExtra("CommandType",mBTSimulation.getCommandType());//傳出現在正在傳送何種指令
					intent.putExtra("acceptMessage",mBTSimulation.Read());//回傳的指令
					intent.setAction("android.intent.action.acceptMessage");
					ConnectingService.this.sendBroadcast(intent);
				}else{//不是測試模式的話，則直接將接收到的指令傳向藍芽
					Bundle data = msg.getData();
					// Only while the link is open: mConnectedThread is null until
					// manageConnectedSocket runs and again once the link is lost.
					if(mConnectedThread != null)
					mConnectedThread.write(data.getByteArray("sendMessage"));
				}
				
				Log.d(TAG, "IncomingHandler ----- handleMessage");
				break;
			case CHANGE_CONTROLTHREAD_SLEEPTIME://控制controlThread的Sleep Time
				Log.d(TAG,"CHANGE_CONTROLTHREAD_SLEEPTIME");
				Bundle data1 = msg.getData();				
				// Bundle.getInt gives 0 when "sleeptime" is absent, so the loop then sleeps 0 ms
				// between frames.
				ControlThread_sleeptime = data1.getInt("sleeptime");
				Log.d(TAG,"sleeptime"+data1.getInt("sleeptime"));
				break;
			// Only logged; the link is not closed here.
			case CONNECTION_LOST:
				Log.d(TAG, "connection lost");
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

    final Messenger mMessenger = new Messenger(new IncomingHandler());

    /**
     * Runs on the HandlerThread looper made in onCreate, so reading the address and starting the
     * connection happen off the main thread.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {//取的連線的藍芽的device的MAC位址
        	Log.d(TAG,"handleMessage");
        	// Guards against a second ConnectThread when onStartCommand is called again for an
        	// instance whose attempt or link is still alive.
        	if(first == true){//如果是第一次start service
	           	Bundle extras = msg.getData();
	        	Address = extras.getString("BLUETOOTH_ADDRESS"); //get MAC
				extras.getString("BLUETOOTH_NAME"); //get name
				
				mAdapter = BluetoothAdapter.getDefaultAdapter();//取得bluetoothAdapter  
				// getRemoteDevice throws IllegalArgumentException unless Address is a valid
				// colon-separated uppercase MAC string.
				BluetoothDevice device = mAdapter.getRemoteDevice(Address); ////return BluetoothDevice
	    	    mConnectThread =new ConnectThread(device);//傳入device到connectthread，開始走藍芽的流程
	    	    mConnectThread.start();
	    	    first = false;//until this link fails or is lost
        	}else{
        		Log.d(TAG,"handleMessage@@@");
        	}
        }
    }
    
    @Override
	public void onCreate() {//一開始被create的時候的動作
		super.onCreate();
		
		// ServiceThread的開始在此
		HandlerThread thread = new HandlerThread("ServiceStartArguments",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		Log.d(TAG, "onCreate");

		// 取得ServiceThread中建立的looper
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
		
		dataReceiver = new CheckDataReceiver();//建立接收ClientID與MeterID的Reciver
		IntentFilter checkdata = new IntentFilter();
		checkdata.addAction("check");	
		// From TIRAMISU on, RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps out of this
		// receiver. Older releases lack this overload, so the plain one is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(dataReceiver,checkdata,Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(dataReceiver,checkdata);
		}
		// Reset on every create and every new link, so that connectionLost can broadcast once for each link.
		ConstantValue.BtconnectLost=false;//設置藍芽是否有連線的Flag
	}
	
	@Override
	public void onDestroy() {//unregisterreceiver與釋放記憶體
		super.onDestroy();
		
		Log.d(TAG, "onDestroy");
		lostcontrol = true;//the control loop ends before mConnectedThread goes
		// Pending start messages still queued for ServiceHandler are dropped.
		mServiceLooper.quit();
		// 關閉藍芽的client端與server端，釋放資源
		if (mConnectedThread != null) {
			// Closing the socket makes the reader's blocked read fail, and the reader then goes
			// through connectionLost.
			mConnectedThread.cancel();
			mConnectedThread = null;
			Log.d(TAG, " mConnectedThread onDestroy");
		}

		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
			Log.d(TAG, " mConnectThread onDestroy");
		}
		
		if (dataReceiver != null){
			unregisterReceiver(dataReceiver);
			dataReceiver = null;
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {//Service被開啓時的動作
		Log.d(TAG, "onStartCommand");
		// Both real and test starts ask to be restarted if killed.
		int result = START_STICKY;
		if(intent == null){
			// A null intent means a restart by the system with no address to connect to, so no
			// further restart is requested.
			return START_NOT_STICKY;
		}else if(intent.getExtras().getBoolean("TestVersion")){//判斷是否是測試模式
        	isTestVersion = true;
        	// Test mode makes no connection; every later SENDING_MSG goes to this simulation.
        	mBTSimulation = new BTSimulation(ConnectingService.this);
		}else{
			// The extras carry BLUETOOTH_ADDRESS to ServiceHandler, which does the actual connect
			// setup.
			Message msg = mServiceHandler.obtainMessage(); 
	        msg.setData(intent.getExtras());
	        mServiceHandler.sendMessage(msg); 
		}
		return result;
	}
    
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
	      // Clients talk to the service only through this Messenger, by sending SENDING_MSG or
	      // CHANGE_CONTROLTHREAD_SLEEPTIME messages.
	      return mMessenger.getBinder();
	}
    
	
	 /*
     * Connecting an outgoing connection with remote device
     */
    private class ConnectThread extends Thread {
        private final BluetoothSocket mmSocket;//連線物件的socket
        /**
         * The insecure variant connects without an authenticated link key. If creating the socket
         * throws, mmSocket stays null and run reports failure.
         */
        public ConnectThread(BluetoothDevice device) {
            BluetoothSocket tmp = null;
            // 建立BluetoothSocket.
            try {
                // 使用createInsecureRfcommSocketToServiceRecord去建立
                tmp = device.createInsecureRfcommSocketToServiceRecord(MY_UUID);
                Log.d("Janet test","BT-1");
            } catch (IOException e) {}
            mmSocket = tmp;
        }
 
        public void run() {
        	Log.d("ConnectThread","cancelDiscovery--");
            if (mmSocket == null) {//no socket could be made, e.g. Bluetooth is off
                connectionFailed();
                return;
            }
            // An ongoing device discovery slows connect down, so it is cancelled first.
            mAdapter.cancelDiscovery();//取消Discovery
            try {
                // Blocks until the link is up or the attempt fails; a failure closes the socket
                // and stops the service.
                mmSocket.connect();
                Log.d("ConnectThread","connect--");
            } catch (IOException connectException) {//連線失敗的時候
                try {
                	mmSocket.close();
                	Log.d("ConnectThread","close--");
                } catch (IOException closeException) { }
                Log.d("ConnectThread","connectionFailed--");
                connectionFailed();
                return;
            }
            Log.d("Connectthread","=============");
            // Runs on this thread, which then ends; the same socket lives on in ConnectedThread,
            // so either thread's cancel closes it.
            manageConnectedSocket(mmSocket);//拿取mmSocket(device的代號)來做進一步的動作
        }
 
        public void cancel() {//關閉藍芽socket
            try {
                if (mmSocket != null)
                mmSocket.close();
            } catch (IOException e) { }
        }
    }
    
    /**
     * While inAPP is true, inSport is false and A9DataTime is 0, this sends F0A2 + ClientID +
     * MeterID + checksum every ControlThread_sleeptime ms. It is started by the first B0 frame
     * received.
     */
    private void keepControl(){//保持control Thread持續與藍芽在溝通(送出control command)
    	ControlThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Each pass reads inAPP, A9DataTime and inSport again, so other code can pause
				// control frames without ending the loop.
				while(!lostcontrol){
					if(ConstantValue.inAPP==true){//只有當在APP的時候才會送出
                    if(ConstantValue.A9DataTime==0 && ConstantValue.inSport==false){
                    	// ClientID and MeterID are the values stored by the last "check"
                    	// broadcast.
                    	String sendMessage = "F0A2"+ClientID+MeterID;
						sendMessage = computeChecksum(sendMessage);
						Log.d("ControlThread",sendMessage);
						// With both ids "01" the checksum is 240+162+1+1 = 404, low byte 0x94, so
						// the bytes F0 A2 01 01 94 are written.
						mConnectedThread.write(fromHexString(sendMessage));
						ConstantValue.BTreciverCounter = ConstantValue.BTreciverCounter+ 1;
						// The counter goes up once per frame sent and is reset by every frame
						// read. With no replies it reads 1, 2, 3, then 4 on the fourth send, about
						// 9 s later at 3000 ms, and that send triggers the loss.
						if(ConstantValue.BTreciverCounter>3){
							Log.d("keepControl","BTreciverCounter>3");
							connectionLost();
						}
					}    
					}
					try {
						Thread.sleep(ControlThread_sleeptime);
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}//END OF while
				
			}
		});
    	ControlThread.start();//開啓control thread
    }
	
    private void manageConnectedSocket(BluetoothSocket socket){//建立了ConnectedThread
            // Any reader from an earlier link was set to null by connectionLost, so only one
            // reader writes here at a time.
            mConnectedThread = new ConnectedThread(socket);
            ConstantValue.BtconnectLost=false;//a new link is polled and its loss told again
            // Cleared before the reader starts, because the first B0 it reads starts a control
            // loop that would exit at once while this is true.
            lostcontrol = false;
            mConnectedThread.start();
            Log.d("manageConnect","______________________");
            Intent intent = new Intent();//廣播目前的藍芽連線狀況
            intent.setAction("connected");
            // Sent after the reader has started, so a client that reacts by sending frames finds
            // mConnectedThread set.
            sendBroadcast(intent);
            Log.d(TAG,"aaaa");
    }
 
    private void connectionFailed() {//藍芽連線失敗時停止自己
    	Log.d(TAG, "connectionFailed");
    	// Lets the next start request try again on this same instance.
    	first = true;
        // stopSelf only ends the started state; while a client is still bound, the instance
        // survives and onDestroy waits.
        stopSelf();
    }
 
    /**
     * Called from the reader on a read failure and from the control loop on missed replies, so it
     * can run twice for one loss.
     */
    private void connectionLost() {//藍芽連線中斷
        // BtconnectLost lets "connection_lost" go out at most once per link, even when both
        // the reader and the control thread report the loss.
        if (ConstantValue.BtconnectLost==false) {
        Log.d("ConnectionLost","ConnectingService-- CONNECTIONLOST --");
    	Intent intent = new Intent();//廣播目前的藍芽連線狀況
        intent.setAction("connection_lost");
        sendBroadcast(intent);
        ConstantValue.BtconnectLost=true;
        }
        
        // The socket is closed. lostcontrol ends the control loop after its current sleep.
        if (mConnectedThread != null){
        	mConnectedThread.cancel();
        	mConnectedThread =null;
            Log.d(TAG, "connectionLost");
        }
		if (mConnectThread != null) {
			// Its socket is the one the reader held, which was already closed above, so only the
			// reference is dropped.
			mConnectThread =null;
            Log.d(TAG, "connectionLost");	
		}
		if (ControlThread != null) {
			lostcontrol = true;//斷掉藍芽連線時停止control thread
			// Setting it to null lets the first B0 of the next link start a new loop.
			ControlThread = null;
            Log.d(TAG, "ControlThread");
        }
        first = true;//a bound screen keeps this instance, and Main connects through it again
        stopSelf();
    }
    
    private class ConnectedThread extends Thread {//與藍芽裝置進行溝通，會初始化後將所有藍芽指令進行收發動作，收到之指令會將必要的事以broadcast的方式傳給外界處理
    	private final BluetoothSocket mmSocket; //與device通訊的socket
        private final InputStream mmInStream;//輸入的資料流
        private final OutputStream mmOutStream;//輸出資料流

 
        /**
         * If getting the streams throws, the stream fields stay null.
         */
        public ConnectedThread(BluetoothSocket Socket) {
        	Log.d("Connectedhread","++++++++++++++");
            mmSocket = Socket;
           //建立輸入/出資料流(in/out stream)
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            try {
                tmpIn = Socket.getInputStream();
                tmpOut = Socket.getOutputStream();
            } catch (IOException e) { }
            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }
 
        public void run() {
            // 21 bytes is the longest frame, B2.
            byte[] buffer = new byte[21];
            int Length;
            while(true){
            	try{

            		// One read returns however many bytes have arrived, which may be only part of
            		// a frame.
            		int count = mmInStream.read(buffer);//收到藍芽的資料後，更改CommandType的值，讓外面的broadcast判斷指令的類型
            		while (count < 2)//a frame split across reads is read on to its type byte
            			count += mmInStream.read(buffer, count, buffer.length - count);
            		String acceptMessage = "";
            		Log.d("acceptMesage---",acceptMessage);
            		Length = count;
            		CommandType = -1;
            		
    				// Frame lengths are B0 5; B1, B3, B5, B6 and B7 6; B8 7; B4 15; B9 17; B2 21.
    				// An unknown type keeps the bytes read.
    				if (String.format("%02X",buffer[1]).equals("B0")) {
    					Length = 5;
    					CommandType = B0;
    				} else if (String.format("%02X",buffer[1]).equals("B1")) {
    					Length = 6;
    					CommandType = B1;
    				} else if (String.format("%02X",buffer[1]).equals("B3")) {
    					Length = 6;
    					CommandType = B3;
    				} else if (String.format("%02X",buffer[1]).equals("B5")) {
    					Length = 6;
    					CommandType = B5;
    				} else if (String.format("%02X",buffer[1]).equals("B6")) {
    					Length = 6;
    					CommandType = B6;
    				} else if (String.format("%02X",buffer[1]).equals("B7")) {
    					Length = 6;
    					CommandType = B7;
    				} else if (String.format("%02X",buffer[1]).equals("B2")) {
    					Length = 21;
    					CommandType = B2;
    				} else if (String.format("%02X",buffer[1]).equals("B4")) {
    					Length = 15;
    					CommandType = B4;
    				} else if (String.format("%02X",buffer[1]).equals("B8")) {
    					Length = 7;
    					CommandType = B8;
    				} else if (String.format("%02X",buffer[1]).equals("B9")) {
    					Length = 17;
    					CommandType = B9;
    				} 			
    				while (count < Length)//and on to its full length, so no byte of an earlier frame is decoded
    					count += mmInStream.read(buffer, count, Length - count);
 			
    				// Yields two uppercase hex digits per byte, so a B0 frame of 5 bytes becomes
    				// 10 characters.
    				for (int i = 0; i < Length; i++) {
    					acceptMessage += String.format("%02X",buffer[i]);
    				}
    				Log.d(TAG,acceptMessage);
    				
    				Log.d(TAG,String.valueOf(CommandType));
    				
    				// B9 frames go only to "GetA9Data" and skip the generic acceptMessage
    				// broadcast below.
    				boolean B9data = false;
    				switch(CommandType){
    				case B0:
        				Log.d(TAG,"配對成功");
    					Intent intent = new Intent();
    					intent.putExtra("checkresult","pairsussess");//配對成功後會保持B0的動作，所以配對成功放在B0裡面判斷
    					intent.setAction("checkresult");
                        sendBroadcast(intent); 
                        // B0 confirms pairing, so polling starts here, once.
                        if (ControlThread == null)
                        keepControl();
    					break;
    				case B7:
        				// The fifth byte is the error code: 1 gives "E-2", 2 gives "E-5", and any
        				// other value is reported as a pairing failure.
        				if(buffer[4]==1){//錯誤碼為1時
        				Log.d("B7 error","Motor error");
            			Intent intent2 = new Intent();
            			intent2.putExtra("B7ErrorValue","E-2");
        				intent2.setAction("B7Error");
        	            sendBroadcast(intent2); 
        				}else if(buffer[4]==2){//錯誤碼為2時，手未上機
        					Log.d("B7 error","\ufffd\ufffdLerror");
                			Intent intent2 = new Intent();
                			intent2.putExtra("B7ErrorValue","E-5");
            				intent2.setAction("B7Error");
            	            sendBroadcast(intent2); 
        				}else{
        					Log.d(TAG,"\ufffdt\ufffd\uf962\ufffd\ufffd");
        					Intent intent2 = new Intent();
            	    		intent2.putExtra("checkresult","pairfail");
            	    		intent2.setAction("checkresult");
            	            sendBroadcast(intent2); 
        				}
    					break;
    				case B9:
    					Log.d(TAG,"GetA9Data");
    		        	Intent intent3 = new Intent();
        	    		intent3.putExtra("acceptMessage",acceptMessage);//將拿到的資料傳出去做最後顯示在螢幕上的動作
        	    		intent3.setAction("GetA9Data");
        	            sendBroadcast(intent3);
        	            B9data=true;
    					break;
    				case B4:
    		        	Log.d(TAG,"B4444");
    					break;
    				default:
    					break;
    				}
    				// Any frame, even one of unknown type, counts as a reply for the control loop.
    				ConstantValue.BTreciverCounter = 0;
    				
    				if(!B9data){//除了A9這個指令外，其餘指令也是會傳出去處理
        				Log.d(TAG,"acceptmessage");
        				Intent intent = new Intent();
        				intent.putExtra("CommandType",CommandType);
        				intent.putExtra("acceptMessage",acceptMessage);
        				intent.setAction("android.intent.action.acceptMessage");
        	            sendBroadcast(intent);    					
    				}
    				// While TestB7 is set, an "E-5" B7Error goes out after every frame, whatever
    				// its content.
    				if(ConstantValue.TestB7){
	    				Log.d("B7 error","Motor error");
        				Intent intent3 = new Intent();
        				intent3.putExtra("B7ErrorValue","E-5");
						intent3.setAction("B7Error");
		                sendBroadcast(intent3);
    				}
            	}catch(IOException e){
            		Log.d(TAG,"connectionLost--1");
            		connectionLost();
                    
                   break;
            	}
            }
        }
 
        public void write(byte[] bytes) {//對藍芽送出指令
        	Log.d(TAG,"write");
            try {
                // Write failures are ignored; a dead link shows up through the reader or the
                // control loop's counter.
                mmOutStream.write(bytes);
            } catch (IOException e) { }
        }
        public void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) { }
        }
    }
    
    /**
     * Registered in onCreate for the "check" action. It stores the ids for later F0A2 frames and
     * at once sends the F0A0 pairing frame built from them.
     */
    public class CheckDataReceiver extends BroadcastReceiver{//與外界溝通的receiver，主要是要拿clientID與meterID
		public CheckDataReceiver() {}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("check".equals(action)) {
				Log.d(TAG,"receiver clientID and MeterID");
				ClientID = intent.getStringExtra("ClientID");
				MeterID = intent.getStringExtra("MeterID");
				Log.d(TAG,ClientID+","+MeterID);

		         String sendMessage = "F0A0"+ClientID+MeterID;
		         sendMessage = computeChecksum(sendMessage);
		         Log.d(TAG,sendMessage);
		         mConnectedThread.write(fromHexString(sendMessage));
			}
		}
	}
	
	/**
	 * The input must have an even count of hex digits. The checksum is the byte sum modulo 256, as
	 * two lowercase hex digits. For "F0A00101", 240+160+1+1 = 402 = 0x192, so "92"
	 * is appended.
	 */
	public String computeChecksum(String messange){//要送出指令前用來計算checksum的funciton，輸入值為除了結尾的checksum之外的整串data
		  String command = "";
		  int checksum = 0;
		  // Walks the string two hex digits at a time. Non-hex text throws NumberFormatException,
		  // and an odd length makes the last substring throw.
		  for (int i = 0; i < messange.length(); i += 2) {
			    checksum += Integer.parseInt(messange.substring(i, i + 2), 16);
					command += messange.substring(i, i + 2);
		   }
		  // Keeps the low 8 bits, the same as modulo 256; the appended digits are lowercase, while
		  // the rest keeps its own case.
		  checksum = checksum & Integer.parseInt("FF",16);
		  return command+String.format("%02x", checksum);
	}

	public byte[] fromHexString(String hex){//string 轉 byte[]
		// BigInteger accepts both upper- and lowercase digits, so checksummed strings parse as
		// they are.
		BigInteger temp = new BigInteger(hex,16);
		byte[] bytes = temp.toByteArray();//F0 gets a 00 sign byte in front, which is not sent
		// Keeps the last hex.length()/2 bytes. For "F0A2010194", toByteArray gives 00 F0 A2 01 01
		// 94; five bytes are kept, starting at index 1.
		return Arrays.copyOfRange(bytes, bytes.length - hex.length() / 2, bytes.length);
	}
}
