// Stand-in for the host server's local system service (in memory).
package standin.host;

import com.ibm.usmi.services.localsystem.ILocalShutDownListenerThread;
import com.ibm.usmi.services.localsystem.ILocalSystemService;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/** Keeps the shutdown tasks and runs them when the host shuts down. */
public class LocalSystem implements ILocalSystemService {
	private static final Logger LOG = Logger.getLogger(LocalSystem.class.getName());
	private static final long WAIT_SECONDS = 30;
	private final CopyOnWriteArrayList<ILocalShutDownListenerThread> listeners = new CopyOnWriteArrayList<>();

	@Override
	public void registerShutdownListenerThread(ILocalShutDownListenerThread listener) {
		listeners.addIfAbsent(Objects.requireNonNull(listener));
	}

	/**
	 * Runs each task on its own thread, in registration order: gives it a latch, starts it and
	 * waits up to 30 s for the latch. Returns whether every task counted its latch down.
	 */
	public boolean shutdown() {
		boolean all = true;
		for (ILocalShutDownListenerThread l : listeners) {
			CountDownLatch latch = new CountDownLatch(1);
			l.setCountDownLatch(latch);
			Thread t = new Thread(l, l.getName());
			t.setDaemon(true);
			t.start();
			try {
				if (!latch.await(WAIT_SECONDS, TimeUnit.SECONDS)) {
					LOG.warning("Shutdown task did not finish: " + l.getName());
					all = false;
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return all;
	}
}
