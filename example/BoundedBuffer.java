import monitor.Cond;
import monitor.Monitor;

/**
 * Esempio: buffer limitato di due posti, in stile Hoare.
 * Un produttore inserisce gli argomenti, il main li preleva e li stampa in ordine.
 */
public class BoundedBuffer extends Monitor {

	private final String[] buffer = new String[2];
	private int testa = 0, quanti = 0;
	private final Cond pieno = new Cond(this);
	private final Cond vuoto = new Cond(this);

	public void put(String s) {
		entraMonitor();
		if (quanti == buffer.length)
			pieno.Wait();
		buffer[(testa + quanti++) % buffer.length] = s;
		vuoto.Signal();
		esciMonitor();
	}

	public String get() {
		entraMonitor();
		if (quanti == 0)
			vuoto.Wait();
		String s = buffer[testa];
		testa = (testa + 1) % buffer.length;
		quanti--;
		pieno.Signal();
		esciMonitor();
		return s;
	}

	public static void main(String[] args) {
		BoundedBuffer b = new BoundedBuffer();
		new Thread(() -> { for (String s : args) b.put(s); }).start();
		for (int i = 0; i < args.length; i++)
			System.out.println(b.get());
	}
}
