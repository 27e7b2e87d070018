package info.dalmeto.base.plugin.ip;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Starts a main class in a child JVM with this JVM's class path and collects its output lines, so
 * that tests can run a second node or the gateway stand-in in a process of its own.
 */
public final class ChildJvm {

	private ChildJvm() {
		// Nothing to do
	}

	/**
	 * Starts the main class in a child JVM.
	 * 
	 * @param started the list the process is added to, for the test to destroy it
	 * @param folder the working folder, or null for this one
	 * @param main the main class
	 * @param args its arguments
	 * @return the lines the process prints on standard output
	 * @throws IOException if the process cannot be started
	 */
	public static BlockingQueue<String> start(List<Process> started, File folder, String main, String... args)
			throws IOException {
		List<String> command = new ArrayList<String>();
		// The child runs the same Java installation as this JVM.
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-cp");
		// The same class path, so the child finds the test classes and their certificate
		// resources.
		command.add(System.getProperty("java.class.path"));
		command.add(main);
		for (String arg : args) {
			command.add(arg);
		}
		// Standard error goes straight to this JVM's output. Standard output is read by the thread
		// below so that a full pipe never blocks the child.
		final Process p = new ProcessBuilder(command).directory(folder).redirectError(ProcessBuilder.Redirect.INHERIT)
				.start();
		// The process is recorded before anything can fail, so the test can always destroy it.
		started.add(p);
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread() {
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
					String line;
					while ((line = in.readLine()) != null) {
						// The queue is unbounded, so adding never blocks the reader.
						lines.add(line);
					}
				} catch (IOException e) {
					// the process ended
				}
			}
		};
		// As a daemon, the reader never keeps the test JVM alive.
		reader.setDaemon(true);
		reader.start();
		return lines;
	}

	/**
	 * Waits up to 25 s for the next line that starts with the prefix.
	 * 
	 * @param lines the lines of a child JVM
	 * @param prefix the prefix
	 * @return the rest of that line
	 * @throws InterruptedException if interrupted while waiting
	 */
	public static String await(BlockingQueue<String> lines, String prefix) throws InterruptedException {
		long end = System.currentTimeMillis() + 25000;
		while (System.currentTimeMillis() < end) {
			// Each wait uses only the time left. Lines without the prefix are taken from the queue
			// and dropped.
			String line = lines.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			if (line != null && line.startsWith(prefix)) {
				return line.substring(prefix.length());
			}
		}
		// fail throws, so this return is never reached.
		fail("No line " + prefix);
		return null;
	}

}
