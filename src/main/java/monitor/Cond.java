package monitor;

public class Cond {
	
	Monitor mon;
	int condCount;
	int n_sig; // signal non ancora consumati: un'interruzione o un risveglio spurio non ne consuma
	
	/**
	 * Costruttore del Cond
	 * @param mon -> Monitor con cui la condition è associata
	 */
	public Cond (Monitor mon) {
		this.mon = mon;
	}

	/**
	 * Permette ad un processo di sospendere la sua esecuzione su una condition nel monitor
	 */
	public synchronized void Wait () {

		// Counted before the monitor is released, so a signaller can see this waiter.
		this.condCount++;
		
		// A suspended signaller resumes before any new entrant, and the monitor is handed on
		// without being freed in between.
		if (mon.urgentCount > 0)
			mon.urgentQueue.Signal();   // rilascio 'mutua esclusione' riattivando i processi sospesi oppure riprende l’esecuzione un processo esterno
		else
			mon.mutex.Signal();
		
		while (this.n_sig == 0)
			try {
				this.wait();
			} catch (InterruptedException e) {}
		this.n_sig--;
		
		Thread.yield();
		
		this.condCount--;
		
	}
	
	/**
	 * Metodo nascosto che permette di risvegliare un processo sul Cond
	 * @return true se c'era un processo in attesa da risvegliare
	 */
	private synchronized boolean SignalNascosta() {
		if (this.condCount > 0) {
			// Raised before the notify so that the woken thread, on leaving, hands the monitor
			// back to this signaller.
			mon.urgentCount++; // un processo attivo entra sospendendosi
			this.n_sig++;
			this.notify();    // seleziono un processo che ritorna attivo
			return true;
		} 
		return false;
	}
	
	/**
	 * Permette di risvegliare un processo in attesa sulla Condition
	 */
	public void Signal() {
		// Not synchronized, so the signaller does not hold this Cond's lock while it blocks. The
		// woken thread can then return from wait. It blocks only if a waiter existed.
		if (SignalNascosta())
			mon.urgentQueue.Wait();
	}

	/**
	 * Ritorna se ci sono processi sul Cond
	 * @return true se almeno un processo è in attesa sul Cond
	 */
	public synchronized boolean queue() {
		if (this.condCount > 0)
			return true;
		else
			return false;
	}
	
}
