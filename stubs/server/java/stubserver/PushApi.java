// Backend replacement (stubs/server): the push socket the app's service.PluseService reads. A
// line-based TCP server on 127.0.0.1 (port: system property stub.pushPort, 0 = any free port),
// started with the HTTP server. It never reads; it writes UTF-8 text lines, each ended by "\n",
// to every connected client; the client turns each line into a notification. A client that is
// gone is dropped on the next write.
//
// Java side (host, tests): PushApi.socket(server) gives the socket of that server: port(),
// clients(), send(text) (text with several lines sends several lines; answers how many clients
// got it), closeClients() (the service is expected to reconnect).
// HTTP side (people running the start):
//   pushSocket.do          -> {"resultCode":0, "host":"127.0.0.1", "port":N, "clients":n}
//   pushMessage.do text=.. -> {"resultCode":0, "clients":n} (rc 1 when text is empty)
package stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class PushApi implements Api {

	private static final Map<Server, PushSocket> SOCKETS = new WeakHashMap<Server, PushSocket>();

	/** The push socket of a server, started on first use. */
	public static PushSocket socket(Server server) {
		synchronized (SOCKETS) {
			PushSocket p = SOCKETS.get(server);
			if (p == null) {
				try {
					p = new PushSocket(Integer.parseInt(System.getProperty("stub.pushPort", "0").trim()));
				} catch (IOException e) {
					throw new IllegalStateException("push socket did not start", e);
				}
				SOCKETS.put(server, p);
			}
			return p;
		}
	}

	@Override
	public void register(final Server s) {
		socket(s);
		s.on("pushSocket.do", r -> {
			PushSocket p = socket(s);
			return Reply.ok("host", "127.0.0.1", "port", p.port(), "clients", p.clients());
		});
		s.on("pushMessage.do", r -> {
			String text = r.text("text");
			if (text.isEmpty()) {
				return Reply.fail(1, "text is empty");
			}
			return Reply.ok("clients", socket(s).send(text));
		});
	}

	/** The listening socket and its clients. */
	public static final class PushSocket {
		private final ServerSocket listener;
		private final List<Socket> clients = new ArrayList<Socket>();

		PushSocket(int port) throws IOException {
			listener = new ServerSocket(port, 16, InetAddress.getByName("127.0.0.1"));
			Thread t = new Thread(this::accept, "stubserver-push");
			t.setDaemon(true);
			t.start();
		}

		private void accept() {
			while (!listener.isClosed()) {
				try {
					Socket c = listener.accept();
					synchronized (this) {
						clients.add(c);
						notifyAll();
					}
				} catch (IOException e) {
					return;
				}
			}
		}

		public int port() {
			return listener.getLocalPort();
		}

		/** Clients connected (as far as the last write knows). */
		public synchronized int clients() {
			return clients.size();
		}

		/** Waits up to ms milliseconds for at least n clients; answers whether they came. */
		public synchronized boolean awaitClients(int n, long ms) throws InterruptedException {
			// real time from java.time (System clocks may be a test's fake clock)
			java.time.Instant end = java.time.Instant.now().plusMillis(ms);
			while (clients.size() < n) {
				long left = java.time.Duration.between(java.time.Instant.now(), end).toMillis();
				if (left <= 0) {
					return false;
				}
				wait(left);
			}
			return true;
		}

		/** Writes text as lines ("\n" added when missing) to every client; answers how many got it. */
		public synchronized int send(String text) {
			byte[] b = (text.endsWith("\n") ? text : text + "\n").getBytes(StandardCharsets.UTF_8);
			int n = 0;
			for (Socket c : new ArrayList<Socket>(clients)) {
				try {
					OutputStream out = c.getOutputStream();
					out.write(b);
					out.flush();
					n++;
				} catch (IOException e) {
					clients.remove(c);
					close(c);
				}
			}
			System.out.println("[stubserver] push to " + n + " client(s): " + text.replace("\n", "\\n"));
			return n;
		}

		/** Closes every client connection (the listener stays open). */
		public synchronized void closeClients() {
			for (Socket c : clients) {
				close(c);
			}
			clients.clear();
		}

		private static void close(Socket c) {
			try {
				c.close();
			} catch (IOException e) {
				// already gone
			}
		}
	}
}
