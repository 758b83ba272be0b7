package monitor;

public class Urgent {

	/**
	 * Counts signals not yet consumed, so a Signal that comes before Wait is not lost.
	 */
	private int n_sig = 0;
	private Monitor mon;

	/**
	 * Costruttore
	 * @param mon -> Monitor a cui appartiene la coda urgent
	 */
	public Urgent(Monitor mon) {
		this.mon = mon;
	}

	/**
	 * Permette di aspettare sull'urgent quando c'è un signal("signaler wait")
	 */
	public synchronized void Wait() { // metodo che provoca l'attesa di un segnale
		while (this.n_sig == 0)
			try {
				this.wait();
			} catch (InterruptedException e) {}	

		this.n_sig--;  // consumo il segnale
		// Pairs with the increment made in Cond before it notifies a waiter.
		mon.urgentCount--; // decremento i sospesi
	}

	/**
	 * Permette di segnalare sull'urgent sbloccando un processo sospeso
	 */
	public synchronized void Signal() { // metodo che invia un segnale
		this.notify();
		this.n_sig++; // segnalo che si è verificato un segnale
	}
	
	
}
