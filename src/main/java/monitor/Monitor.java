package monitor;

/**
 * 
 *	Classe monitor astratta che definisce i metodi pubblici 
 *  per l'acquisizione e il rilascio dei metodi di accesso al monitor 
 * 
 */
public abstract class Monitor {
			
	Mutex mutex = new Mutex();
	Urgent urgentQueue = new Urgent(this);
	
	int urgentCount = 0; //numero dei thread in coda urgent	
		
	/**
	 * Acquisizione del Monitor
	 */
	protected void entraMonitor() { 
		mutex.Wait();
	}
	/**
	 * Rilascio del Monitor
	 */
	protected void esciMonitor() { 
		
		// A signaller suspended on urgent resumes ahead of new entrants, and the mutex stays held
		// as it passes to that signaller.
		if (urgentCount > 0) { 
			urgentQueue.Signal(); 
		}
		else {
			mutex.Signal();
		}		 		
	}
}
