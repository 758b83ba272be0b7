package monitor;

/**
 * 
 * Classe che viene utilizzata per gestire l'esclusione mutua sulla risorsa di accesso al
 * monitor. In pratica, si può dire che questo mutex, e' il mutex + urgent + S di Hoare
 *
 */
public class Mutex {

	private boolean occupato = false; // false è il mutex sbloccato, true sia il mutex bloccato

	/**
	 * 
	 * Thread prova ad ottenere il lock sul mutex
	 * 
	 */
	public synchronized void Wait() {
		
		while (this.occupato)  { // se è occupato
			try {
				this.wait();
			} catch (InterruptedException e) {}
		}
		// Retested on waking: a thread that came in first may already have taken the mutex.
		this.occupato = true;
	}
	
	/**
	 * 
	 * Thread rilasciano il mutex
	 * 
	 */
	public synchronized void Signal() {
			this.occupato = false;
			notify(); 
	}
}
