package eu.cysaria.system.security;

import info.dalmeto.base.io.IObjectInput;
import info.dalmeto.base.io.IObjectOutput;
import info.dalmeto.base.io.ISerializable;
import info.dalmeto.base.io.ObjectStreamTranslator;
import info.dalmeto.base.log.Logging;
import info.dalmeto.base.system.SystemID;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A signature over a signable object. The signed bytes are the header (timestamp, source and
 * target) followed by the bytes the signable writes. A signature carries the signable's bytes
 * when it is serialized, so a signature read from a stream verifies without its signable.
 */
public abstract class AbstractSignature implements ISerializable
{
	/**
	 * The time of signing.
	 */
	protected long timestamp;

	/**
	 * The system that signed.
	 */
	protected SystemID source;

	/**
	 * The system the signature is meant for, may be null.
	 */
	protected SystemID target;

	/**
	 * The signature, null until signed.
	 */
	protected byte[] signature;

	// the signed object, null for a signature read from a stream
	private ISignable signable;

	// the bytes of the signable as read from a stream
	private byte[] signableBytes;

	/**
	 * This is the standard constructor, used before reading a signature from a stream.
	 */
	public AbstractSignature()
	{
		super();
	}

	/**
	 * @param timestamp
	 *            the timestamp of the signature
	 * @param source
	 *            the system id of the signer
	 * @param target
	 *            the system id of the receiver, may be null
	 */
	public AbstractSignature(long timestamp, SystemID source, SystemID target)
	{
		this.timestamp = timestamp;
		this.source = source;
		this.target = target;
	}

	/**
	 * Sets the object to sign or to verify against.
	 * 
	 * @param signable
	 *            the signed object
	 */
	public void setSignable(ISignable signable)
	{
		this.signable = signable;
	}

	/**
	 * Verifies the signature.
	 * 
	 * @return <b> true </b> if and only if the signature is valid
	 */
	public abstract boolean verify();

	/**
	 * @return the bytes that are signed, or <b> null </b> if there is no signable
	 */
	protected byte[] getSignedBytes()
	{
		// Null content means there is neither a signable nor stored bytes, or writing failed.
		// Callers then get null.
		byte[] content = getSignableBytes();
		if (content == null)
		{
			return null;
		}
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			IObjectOutput output = ObjectStreamTranslator.createOutput(bytes);
			// Signer and verifier must write the header in exactly this order. Changing the order
			// or the fields makes existing signatures fail to verify.
			output.writeLong(timestamp);
			output.writeObject(source);
			output.writeObject(target);
			output.writeObject(content);
			return bytes.toByteArray();
		}
		catch (IOException e)
		{
			// The failure is logged, not thrown. The caller sees null.
			Logging.error(getClass(), "Could not write the signed header.", e);
			return null;
		}
	}

	/*
	 * The bytes of the signable: written by the signable if it is set, else the bytes read from a
	 * stream.
	 */
	private byte[] getSignableBytes()
	{
		// A set signable takes precedence over stored bytes. setSignable after reading therefore
		// verifies against the caller's object, not the received bytes.
		if (signable == null)
		{
			return signableBytes;
		}
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			signable.writeSignable(ObjectStreamTranslator.createOutput(bytes));
			return bytes.toByteArray();
		}
		catch (IOException e)
		{
			Logging.error(getClass(), "Could not write the signable.", e);
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.dalmeto.base.io.ISerializable#readObject(info.dalmeto.base.io.IObjectInput)
	 */
	@Override
	public void readObject(IObjectInput input) throws IOException
	{
		// The fields must be read in the same order writeObject writes them. Subclasses read their
		// own fields after these.
		timestamp = input.readLong();
		source = (SystemID) input.readObject();
		target = (SystemID) input.readObject();
		signableBytes = (byte[]) input.readObject();
		signature = (byte[]) input.readObject();
		// Cleared so that the bytes just read are the ones verified.
		signable = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.dalmeto.base.io.ISerializable#writeObject(info.dalmeto.base.io.IObjectOutput)
	 */
	@Override
	public void writeObject(IObjectOutput output) throws IOException
	{
		output.writeLong(timestamp);
		output.writeObject(source);
		output.writeObject(target);
		// The signable's current bytes are written, so a receiver can verify without the signable.
		output.writeObject(getSignableBytes());
		output.writeObject(signature);
	}
}
