/*
 * Runs a finger oximeter session on three worker threads: a Receive thread reading from the
 * Ireader, a FOSendCMDThread writing through the Isender, and an AnalyseData thread reporting
 * through the callback. Start resets StatusMsg, replaces each thread in that order, then starts a
 * short-lived enabler that repeats the parameter-enable command. The toggle and query methods act
 * only while sendTh is non-null, between Start and Stop, and they send through static
 * FOSendCMDThread calls.
 */
package com.fennolor.FingerOximeter;

import com.fennolor.base.BaseDate;
import com.fennolor.base.BaseThread;
import com.fennolor.base.Ireader;
import com.fennolor.base.Isender;
import com.fennolor.base.Receive;

public class FingerOximeter {
	private Ireader reader;
	private Isender sender;
	private IFingerOximeterCallBack callBack;
	/**
	 * Volatile because the background thread in QueryDeviceVer reads sendTh to see that Stop has
	 * cleared it.
	 */
	private volatile FOSendCMDThread sendTh;
	private Receive recvTh; //接收数据
	private AnalyseData analyseTh; //解析数据
	private EnablePara enablepara; // 测参数
	private EnableWave enablewave; // 测波形
	
	public FingerOximeter(Ireader reader, Isender sender,IFingerOximeterCallBack _callBack) {
		this.reader = reader;
		this.callBack = _callBack;
		this.sender = sender;
		// 初始化状态信息
		StatusMsg.init();
	}
	
	public void Start()   {
		StatusMsg.init();
		// Any earlier receiver is stopped first, so a repeated Start does not leave two threads
		// reading the same reader.
		if(this.recvTh != null) {
			this.recvTh.Stop();
			this.recvTh = null;
		}
		this.recvTh = new Receive(this.reader,this.callBack);
		this.recvTh.start();
		
		if(this.sendTh != null) {
			this.sendTh.Stop();
			this.sendTh = null;
		}
		this.sendTh = new FOSendCMDThread(this.sender);
		this.sendTh.setName("sendcmd thread");
		this.sendTh.start();
		
		if(this.analyseTh != null) {
			this.analyseTh.Stop();
			this.analyseTh =null;
		}
		this.analyseTh = new AnalyseData(this.callBack);
		this.analyseTh.setName("analyse thread");
		this.analyseTh.start();
		//使能参数
		SetParamAction(true);
	}
	
	public void Stop() {
		StatusMsg.init();
		// Teardown runs in reverse of Start's order: analyser, sender, then receiver. Clearing
		// sendTh also turns the toggle methods into no-ops and ends the QueryDeviceVer loop.
		if(this.analyseTh != null) {
			this.analyseTh.Stop();
			this.analyseTh = null;
		}
		
		if(this.sendTh != null) {
			this.sendTh.Stop();
			this.sendTh = null;
		}
		if(this.recvTh != null) {
			this.recvTh.Stop();
			this.recvTh = null;
		}
		System.gc();
	}
	
	public void Pause() {
		// Only the receive and analyse threads are paused; the sender thread keeps running.
		if(this.recvTh != null) {
			this.recvTh.Pause();
		}
		if(this.analyseTh != null) {
			this.analyseTh.Pause();
		}
	}
	
	public void Continue() { 
		if(this.recvTh != null) {
			this.recvTh.Continue();
		}
		if(this.analyseTh != null) {
			this.analyseTh.Continue();
		}
	}
	
	/**
	 * Clears the version flag, then resends the ID command every 1000 ms with no retry limit until
	 * BaseDate.isReadVer turns true or Stop is called.
	 */
	public void QueryDeviceVer() {
		if(this.sendTh != null) {
			new Thread() {
                public void run() {
                		BaseDate.isReadVer = false;
                		while(!BaseDate.isReadVer && sendTh != null) {
                			FOSendCMDThread.SendCMDID();
                			try {
                				sleep(1000);
                			} catch (InterruptedException e) {
                				e.printStackTrace();
                			}
                		}
                }
			}.start();
		}
	}
	
	/**
	 * A true flag replaces any running enabler with a new one that sends ten enable commands at
	 * about 100 ms spacing, roughly one second in all. A false flag stops the enabler and sends
	 * one disable command.
	 */
	protected void SetParamAction(boolean bFlag) {
		if(this.sendTh != null) {
			if(this.enablepara != null) {
				this.enablepara.Stop();
				this.enablepara = null;
			}
			if(bFlag) {
				this.enablepara = new EnablePara();
				this.enablepara.start();
			}
			else {
				FOSendCMDThread.SendCMDDisablePARA();
			}
		}
	}
	
	public void SetWaveAction(boolean bFlag) {
		if(this.sendTh != null) {
			if(this.enablewave != null) {
				this.enablewave.Stop();
				this.enablewave = null;
			}
			if(bFlag) {
				this.enablewave = new EnableWave();
				this.enablewave.start();
			}else {
				FOSendCMDThread.SendCMDDisableWAVE();
			}
		}
	}
	
	/**
	 * Unlike SetWaveAction, this sends a single command directly and leaves any running EnableWave
	 * thread alone.
	 */
	public void SetWaveActionOne(boolean bFlag) {
		if(this.sendTh != null) {
			if(bFlag) {
				FOSendCMDThread.SendCMDEnableWAVE();
			}else {
				FOSendCMDThread.SendCMDDisableWAVE();
			}
		}
	}
	
	private class EnablePara extends BaseThread {
		@Override
		public void run() {
			super.run();
			int cnt = 0;
			while(!stop) {
				try {
					sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				cnt++;
				FOSendCMDThread.SendCMDEnablePARA();
				// Breaks after the tenth send. The outer field is then cleared, unless a newer
				// enabler has replaced this one, so a later call does not stop a finished thread.
				if(cnt >= 10)
				{
					break;
				}
			}
			if(enablepara == this) enablepara = null;
		}
	}
	
	private class EnableWave extends BaseThread {
		@Override
		public void run() {
			super.run();
			int cnt = 0;
			while(!stop) {
				try {
					sleep(120);
					// If the sleep is interrupted, this send and the count are skipped and the
					// thread stops itself. Ten sends at 120 ms take about 1.2 s.
					FOSendCMDThread.SendCMDEnableWAVE();
					cnt ++;
				} catch (InterruptedException e) {
					e.printStackTrace();
					this.Stop();
				}
				if(cnt >= 10) {
					break;
				}
			}
			if(enablewave == this) enablewave = null;
		}
	}
}
