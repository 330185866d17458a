/*
 * Owns one ObdConnection at a time and runs it on a dedicated worker thread, since its start()
 * blocks for the whole session. start(delay) stops any running session, then launches a worker
 * that waits, creates the connection with an internal listener and starts it. That listener turns
 * each callback into a Message with a numeric what code and posts it to mObdHandler, which replays
 * it to the listener from setOnObdStatusChangeListener and maps exceptions to warnings, or to
 * errors that stop the session. start and stop are synchronized because the worker and the Handler
 * thread both reach conn and obdThread.
 */
package com.melsatec.roadexame.obd;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.obd.ObdConnection.OnReciveObdInfo;
import com.melsatec.roadexame.obd.exceptions.BusInitException;
import com.melsatec.roadexame.obd.exceptions.NoDataException;
import com.melsatec.roadexame.obd.exceptions.NonNumericResponseException;
import com.melsatec.roadexame.obd.exceptions.StoppedException;
import com.melsatec.roadexame.obd.exceptions.UnableToConnectException;
import com.melsatec.roadexame.obd.exceptions.UnknownErrorException;
import com.melsatec.roadexame.obd.exceptions.UnsupportedCommandException;
import com.melsatec.roadexame.util.Trace;

import java.io.IOException;

/**
 * Obd服务类.
 *
 */
public class ObdService {
	private ObdConnection conn;// obd连接任务
	private Thread obdThread;// 后台数据返回处理线程
	private AppContext appContext;

	public ObdService(AppContext _context) {
		appContext = _context;
	}

	/**
	 * Always returns true; failures arrive later through the listener. Calling it again replaces
	 * the running session, and delay is a wait in milliseconds before the new worker connects.
	 */
	public synchronized boolean start(final int delay) {
		stop();// 重新连接obd
		if (obdThread == null) {
			// 重连OBD
			Runnable obdJobs = new Runnable() {
				@Override
				public void run() {
					if (delay > 0) {
						try {
							Thread.sleep(delay);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					final ObdConnection c;
					// Holding the service lock orders this check against stop() and a newer
					// start(), so a worker made stale during its delay never creates or starts a
					// connection.
					synchronized (ObdService.this) {
						// A later stop() or start() has replaced this worker.
						if (obdThread != Thread.currentThread()) {
							return;
						}
						if (conn == null) {
							conn = new ObdConnection(appContext);
							conn.setOnReciveObdInfoListener(obdInfoListener);
						}
						// Started outside the lock, because c.start() blocks until the session
						// ends and stop() needs the lock to end it through conn.stop().
						c = conn;
					}
					// False only when preconditions fail (Bluetooth off, no user, no bound
					// address); a failed connect returns true and is reported through onException.
					if (!c.start()) {
						_obd.onWarning("OBD连接失败");
					}
				}
			};
			obdThread = new Thread(obdJobs);
			obdThread.start();
		}

		return true;
	}

	public boolean start() {
		return start(0);
	}

	/**
	 * Once conn and obdThread are cleared, a waiting worker sees it is stale and exits, and a
	 * running one returns from start() after conn.stop() closes the socket.
	 */
	public synchronized boolean stop() {
		if (conn != null) {
			conn.stop();
			conn = null;
		}
		obdThread = null;
		Trace.e("obd->被停止.");

		return true;
	}

	/**
	 * 自定义obd状态监听.
	 */
	private OnReciveObdInfo _obd;
	/**
	 * Runs on the polling thread and only posts Messages; its what codes 1 to 8 must match the
	 * cases in handleMessage.
	 */
	private OnReciveObdInfo obdInfoListener = new OnReciveObdInfo() {
		@Override
		public void onException(Exception e) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = e;
			mObdHandler.sendMessage(msg);
		}

		@Override
		public void onConnected() {
			Message msg = new Message();
			msg.what = 2;
			mObdHandler.sendMessage(msg);
		}

		@Override
		public void onReceiveSpeed(int speed) {
			Log.e("obd", "speed is " + speed +" t " + System.currentTimeMillis());
			Message msg = new Message();
			msg.what = 3;
			msg.obj = speed;
			mObdHandler.sendMessage(msg);
		}

		@Override
		public void onReceiveEngineRpm(int rpm) {
			Log.e("obd", "rpm is " + rpm+" t " + System.currentTimeMillis());
			Message msg = new Message();
			msg.what = 4;
			msg.obj = rpm;
			mObdHandler.sendMessage(msg);
		}

		@Override
		public void onWarning(String msg) {
			Message message = new Message();
			message.what = 5;
			message.obj = msg;
			mObdHandler.sendMessage(message);
		}

		@Override
		public void onError(String msg) {
			Message message = new Message();
			message.what = 6;
			message.obj = msg;
			mObdHandler.sendMessage(message);
		}

		@Override
		public void onReceiveEngineLoad(float load) {
			Message msg = new Message();
			msg.what = 7;
			msg.obj = load;
			mObdHandler.sendMessage(msg);
		}

		@Override
		public void onReceiveThrottlePosition(float load) {
			Message msg = new Message();
			msg.what = 8;
			msg.obj = load;
			mObdHandler.sendMessage(msg);
		}
	};

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that creates this service and handleMessage runs there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mObdHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Drops messages that arrive after stop(), for example a speed reading posted just
			// before the session closed.
			if (conn == null) {
				Trace.e("obd-> conn is null");
				return;
			}
			// _obd is used without a null check, so setOnObdStatusChangeListener must be called
			// before the first message arrives.
			switch (msg.what) {
			case 1:
				Exception e = (Exception) msg.obj;
				// NonNumericResponse, NoData, UnableToConnect, UnknownError, UnsupportedCommand
				// and ArrayIndexOutOfBounds become warnings and keep the session;
				// BusInitException, StoppedException, IOException and any other exception become
				// errors and stop it.
				if (e instanceof NonNumericResponseException) {
					_obd.onWarning("未发现数据.");
				} else if (e instanceof NoDataException) {
					_obd.onWarning("未发现数据");
				} else if (e instanceof UnableToConnectException) {
					Trace.logObd("obd-> error UnableToConnectException");
					_obd.onWarning("行车电脑出现无法通信的异常");
				} else if (e instanceof BusInitException) {
					_obd.onError("汽车总线初始化错误");
					Trace.logObd("obd-> error BusInitException");
					stop();
				} else if (e instanceof StoppedException) {
					Trace.logObd("obd-> error StoppedException");
					_obd.onError("ECU停止运行");
					stop();
				} else if (e instanceof UnknownErrorException) {
					Trace.logObd("obd-> error UnknownErrorException");
					_obd.onWarning("OBD未知错误");
				} else if (e instanceof UnsupportedCommandException) {
					Trace.logObd("obd-> error UnsupportedCommandException");
					_obd.onWarning("OBD指令不被支持");
				} else if (e instanceof ArrayIndexOutOfBoundsException) {
					Trace.logObd("obd-> error ArrayIndexOutOfBoundsException");
					_obd.onWarning("转速值异常.");
				} else if (e instanceof IOException) {
					Trace.logObd("obd-> error IOException:" + e.getMessage());
					_obd.onError("蓝牙连接中断,请重新连接.");
					stop();
				} else {
					Trace.logObd("obd-> error Exception:" + e.getMessage());
					_obd.onError("OBD系统错误,请联系软件官方解决此问题.");
					stop();
				}
				// Every exception is forwarded after its warning or error, whichever branch ran.
				_obd.onException(e);
				break;
			case 2:
				_obd.onConnected();
				break;
			case 3:
				_obd.onReceiveSpeed((Integer) msg.obj);
				break;
			case 4:
				_obd.onReceiveEngineRpm((Integer) msg.obj);
				break;
			case 5:
				_obd.onWarning((String) msg.obj);
				break;
			case 6:
				_obd.onError((String) msg.obj);
				break;
			case 7:
				_obd.onReceiveEngineLoad((Float) msg.obj);
				break;
			case 8:
				_obd.onReceiveThrottlePosition((Float) msg.obj);
				break;
			}
		};
	};

	/**
	 * 设置监听.
	 *
	 * @param obdListener 状态监听者
	 */
	public void setOnObdStatusChangeListener(OnReciveObdInfo obdListener) {
		this._obd = obdListener;
	}
}
