/*
 * Tests the Monitor and Cond classes: mutual exclusion on a racy counter, a one-slot Hoare buffer
 * shared by producers and consumers, signal ordering, nested signallers, and queue() with
 * interrupts and empty signals. Each test drives worker threads through the shared mon and cond
 * fields and uses thread states to tell when a thread is suspended.
 */
package monitor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.concurrent.atomic.*;
import org.junit.jupiter.api.*;

/**
 * A deadlocked monitor fails the test after 20 seconds instead of hanging the run.
 */
@Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class MonitorTest {

	/** Buffer di un posto, in stile Hoare */
	static class Buffer extends Monitor {
		Integer posto;
		final Cond pieno = new Cond(this), vuoto = new Cond(this);

		void put(int x) {
			entraMonitor();
			// A plain if is enough only because a signalled waiter resumes at once, with the slot
			// still in the state the signaller left it.
			if (posto != null)
				pieno.Wait();
			posto = x;
			vuoto.Signal();
			esciMonitor();
		}

		int get() {
			entraMonitor();
			if (posto == null)
				vuoto.Wait();
			int x = posto;
			posto = null;
			pieno.Signal();
			esciMonitor();
			return x;
		}
	}

	final Monitor mon = new Monitor() {};
	final Cond cond = new Cond(mon);
	int contatore, liberi;
	final AtomicInteger dentro = new AtomicInteger(), sovrapposti = new AtomicInteger();

	static Thread avvia(Runnable r) {
		Thread t = new Thread(r);
		// Daemon threads left stuck by a failed test cannot keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** Attende che il thread si sospenda o finisca, e ne ritorna lo stato */
	static Thread.State attendi(Thread t) {
		// The test expects a thread suspended on entry or on Wait to report WAITING.
		while (t.getState() != Thread.State.WAITING && t.getState() != Thread.State.TERMINATED)
			Thread.yield();
		return t.getState();
	}

	static void attendiTutti(Thread... t) throws InterruptedException {
		for (Thread x : t)
			x.join();
	}

	@Test
	void mutuaEsclusione() throws Exception {
		Thread[] t = new Thread[4];
		for (int i = 0; i < t.length; i++)
			t[i] = avvia(() -> {
				for (int k = 0; k < 10000; k++) {
					mon.entraMonitor();
					// Reading, yielding, then writing widens the race, so any overlap would lose
					// increments below 4 × 10000.
					int c = contatore;
					Thread.yield();
					contatore = c + 1;
					mon.esciMonitor();
				}
			});
		attendiTutti(t);
		assertEquals(40000, contatore);
	}

	@Test
	void waitPassaIlMonitor() throws Exception {
		Buffer b = new Buffer();
		AtomicLong somma = new AtomicLong();
		Thread[] t = new Thread[6];
		for (int i = 0; i < t.length; i += 2) {
			t[i] = avvia(() -> { for (int k = 1; k <= 10000; k++) b.put(k); });
			t[i + 1] = avvia(() -> { for (int k = 0; k < 10000; k++) somma.addAndGet(b.get()); });
		}
		attendiTutti(t);
		// Three producers each put 1..10000, which sums to 50005000, and the three consumers take
		// 30000 values in total.
		assertEquals(3 * 50005000L, somma.get());
	}

	@Test
	void signalRiprendePrimaDeiNuoviEntranti() throws Exception {
		List<String> ordine = Collections.synchronizedList(new ArrayList<>());
		Thread w = avvia(() -> { mon.entraMonitor(); cond.Wait(); ordine.add("W"); mon.esciMonitor(); });
		// Spin until w is queued on cond, so the later Signal finds it.
		while (!cond.queue())
			Thread.yield();
		mon.entraMonitor();
		Thread e = avvia(() -> { mon.entraMonitor(); ordine.add("E"); mon.esciMonitor(); });
		// e must be held at the entry because main owns the monitor.
		assertEquals(Thread.State.WAITING, attendi(e));
		cond.Signal();
		ordine.add("S");
		mon.esciMonitor();
		attendiTutti(w, e);
		// W before S shows the signaller waits for the woken thread; S before E shows it resumes
		// before new entrants.
		assertEquals(List.of("W", "S", "E"), ordine);
	}

	void entrato() {
		if (dentro.incrementAndGet() > 1)
			sovrapposti.incrementAndGet();
		Thread.yield();
	}

	void uscito() {
		dentro.decrementAndGet();
	}

	/** Un thread risvegliato segnala a sua volta: i segnalatori si impilano sull'urgent */
	@Test
	void signalImpilati() throws Exception {
		Thread[] t = new Thread[6];
		liberi = t.length; // thread non finiti e non in attesa sul Cond
		for (int i = 0; i < t.length; i++)
			t[i] = avvia(() -> {
				Random r = new Random();
				for (int k = 0; k < 5000; k++) {
					mon.entraMonitor();
					entrato();
					// Keeping at least one thread outside the Wait leaves someone able to signal.
					if (r.nextBoolean() && liberi > 1) {
						liberi--;
						// The monitor passes to another thread during Wait and Signal, so this
						// thread is not counted as inside.
						uscito();
						cond.Wait();
						entrato();
						liberi++;
					}
					if (cond.queue()) {
						uscito();
						cond.Signal();
						entrato();
					}
					uscito();
					mon.esciMonitor();
				}
				mon.entraMonitor();
				liberi--;
				// A finishing thread wakes every waiter so none stays queued forever.
				while (cond.queue())
					cond.Signal();
				mon.esciMonitor();
			});
		attendiTutti(t);
		assertEquals(0, sovrapposti.get());
	}

	@Test
	void queue() throws Exception {
		assertFalse(cond.queue());
		Thread w = avvia(() -> { mon.entraMonitor(); cond.Wait(); mon.esciMonitor(); });
		while (!cond.queue())
			Thread.yield();
		mon.entraMonitor();
		w.interrupt(); // un'interruzione non è un Signal: il thread resta in attesa
		while (w.isInterrupted())
			Thread.yield();
		assertEquals(Thread.State.WAITING, attendi(w));
		assertTrue(cond.queue());
		cond.Signal();
		assertFalse(cond.queue());
		cond.Signal(); // nessuno in attesa: ritorna subito e chi segnala resta nel monitor
		Thread e = avvia(() -> { mon.entraMonitor(); mon.esciMonitor(); });
		// The empty Signal left main inside the monitor, so e cannot enter yet.
		assertEquals(Thread.State.WAITING, attendi(e));
		mon.esciMonitor();
		attendiTutti(w, e);
	}
}
