package info.dalmeto.base.system;

/**
 * The result of an invocation that is still on its way. The semantic plug-in completes it when the
 * answer arrives, when sending fails or when the invocation times out, so waiting for it always
 * ends.
 */
public class FutureResult {

	private Result result;

	/**
	 * Waits until the result is there and returns it.
	 * 
	 * @return the result; an interrupted wait gives a result with an InvocationException
	 */
	public synchronized Result getResult() {
		// The wait is in a loop, so a spurious wake-up goes back to waiting.
		while (result == null) {
			try {
				wait();
			} catch (InterruptedException e) {
				// The interrupt flag is restored for the caller, and the caller gets a failed
				// result instead of the exception.
				Thread.currentThread().interrupt();
				return new Result(null, new InvocationException("Interrupted while waiting for the result.", e));
			}
		}
		return result;
	}

	/**
	 * Completes this future result. Only the first result counts.
	 * 
	 * @param result the result of the invocation
	 */
	public synchronized void setResult(Result result) {
		// Once a result is set, later ones are ignored, for example a time-out that arrives after
		// the answer.
		if (this.result == null) {
			this.result = result;
			notifyAll();
		}
	}

}
