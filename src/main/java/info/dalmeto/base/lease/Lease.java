package info.dalmeto.base.lease;

import info.dalmeto.base.io.IObjectInput;
import info.dalmeto.base.io.IObjectOutput;
import info.dalmeto.base.io.ISerializable;

import java.io.IOException;

/**
 * A lease: an id and a time at which it expires. On the wire a lease carries its remaining
 * duration, so the clocks of the two systems need not agree.
 */
public class Lease implements ISerializable {

	private long id;

	private long expiration;

	/**
	 * Creates an expired lease, to be filled by {@link #readObject(IObjectInput)}.
	 */
	public Lease() {
		// Nothing to do
	}

	/**
	 * Creates a lease that expires after the given duration.
	 * 
	 * @param id the id of the lease
	 * @param durationMs the duration in milliseconds from now
	 */
	public Lease(long id, long durationMs) {
		this.id = id;
		// The expiry is an absolute time on the local clock.
		this.expiration = System.currentTimeMillis() + durationMs;
	}

	/**
	 * @return the time of expiry in milliseconds since the epoch
	 */
	public long getExpiration() {
		return expiration;
	}

	/**
	 * @return true if the lease has expired
	 */
	public boolean isExpired() {
		// With >=, a lease of duration 0 is expired at once.
		return System.currentTimeMillis() >= expiration;
	}

	@Override
	public void readObject(IObjectInput input) throws IOException {
		id = input.readLong();
		// The received duration counts from the moment of reading, so transit time is not
		// deducted.
		expiration = System.currentTimeMillis() + input.readLong();
	}

	@Override
	public void writeObject(IObjectOutput output) throws IOException {
		output.writeLong(id);
		// The remaining time is clamped at 0, so an expired lease arrives expired. For example, a
		// lease 5000 ms from expiry is written as 5000.
		output.writeLong(Math.max(0, expiration - System.currentTimeMillis()));
	}

}
