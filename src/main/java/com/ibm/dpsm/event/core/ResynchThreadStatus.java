package com.ibm.dpsm.event.core;

/**
 * Holds the resynchronization completion status; also used as a monitor lock,
 * waiters are notified whenever the status is set.
 * 
 */
public class ResynchThreadStatus {

	public boolean resyncComplete;
	// Monitor Lock
	public synchronized void setStatus(boolean status) {
		resyncComplete=status;
		notifyAll();
	}
	
	public synchronized boolean getStatus(){
		return resyncComplete;
	}
	
	public static ResynchThreadStatus instance;
	private ResynchThreadStatus(){
		resyncComplete=false;
	}

	public  static synchronized ResynchThreadStatus getInstance(){
		if (instance==null){
			instance=new ResynchThreadStatus();
		}
		
		return instance;
		
	}


	
}
