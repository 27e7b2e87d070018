package eu.cysaria.system.security;

import info.dalmeto.base.io.IObjectInput;
import info.dalmeto.base.io.IObjectOutput;
import info.dalmeto.base.io.ObjectStreamTranslator;
import info.dalmeto.base.log.Logging;
import info.dalmeto.base.security.AbstractCertificate;
import info.dalmeto.base.security.ICertificate;
import info.dalmeto.base.security.IKeyStore;
import info.dalmeto.base.system.SystemID;

import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

/**
 * This class is used to model the signatures of messages which are signed with the private key
 * of the signer's certificate. It carries the certificate chain, from the signer's certificate up
 * to the root.
 */
public final class AsymmetricSignature extends AbstractSignature
{
	/**
	 * The compressed representation of this class used for the string-object translation.
	 */
	public static final String ABBREVIATION = ";P_AS";

	/**
	 * Runs once, when the class is initialized.
	 */
	static
	{
		// register the class using its abbreviation for the string-object
		// translation
		ObjectStreamTranslator.register(AsymmetricSignature.class.getName(), ABBREVIATION);
		Logging.debug(AsymmetricSignature.class, "Registered asymmetric signature abbreviation!");
	}

	// the DER encoded certificates, the signer's first
	private Vector< byte[] > certificates = new Vector< byte[] >();

	/**
	 * This is the standard constructor.
	 */
	public AsymmetricSignature()
	{
		super();
	}

	/**
	 * @param timestamp
	 *            the timestamp of the signature
	 * @param source
	 *            the system id of the signer, which is the fingerprint of its certificate
	 */
	public AsymmetricSignature(long timestamp, SystemID source)
	{
		// Asymmetric signatures carry no target.
		super(timestamp, source, null);
	}

	/**
	 * @param certificates
	 *            the DER encoded certificate chain, the signer's certificate first
	 */
	public void setCertificates(Vector< byte[] > certificates)
	{
		// The vector is kept, not copied. Later changes by the caller show up in verify and
		// writeObject.
		this.certificates = certificates;
	}

	/**
	 * Creates a signature and stores it in the member parameter only if no signature has been
	 * set so far.
	 * 
	 * @param certificate
	 *            the certificate holding the private key
	 */
	public void sign(ICertificate certificate)
	{
		// Once a signature is set it is kept. A later call, even with another certificate, changes
		// nothing, and neither does signing a signature that was read.
		if (signature == null)
		{
			signature = certificate.getPrivateKey().createSignature(getSignedBytes());
		}
	}

	/**
	 * Verifies the signature: the first certificate of the chain must belong to the source, each
	 * certificate must be signed by the next one until a certificate the key store holds, and the
	 * signed bytes must verify with the first certificate's key.
	 */
	@Override
	public boolean verify()
	{
		byte[] bytes = getSignedBytes();
		// If any of these is missing the result is false, not an exception.
		if (signature == null || bytes == null || source == null || certificates.isEmpty())
		{
			return false;
		}
		try
		{
			IKeyStore store = CYSARIAKeyStore.getInstance();
			AbstractCertificate signer = AbstractCertificate.createCertificate(certificates.get(0));
			// The claimed source must equal the first certificate's fingerprint, which ties the
			// signer to the chain.
			if (!Arrays.equals(signer.getFingerprint(), source.getBytes()))
			{
				return false;
			}
			AbstractCertificate current = signer;
			// The loop stops at the first certificate the key store holds. If the signer itself is
			// stored, no issuer is checked. For a chain of signer, intermediate and root with only
			// the root stored: i=1 checks that the intermediate signed the signer, i=2 checks that
			// the root signed the intermediate, and then the root ends the loop.
			for (int i = 1; !isTrusted(store, current); i++)
			{
				// the chain ends without a trusted certificate
				if (i == certificates.size())
				{
					return false;
				}
				AbstractCertificate issuer = AbstractCertificate.createCertificate(certificates.get(i));
				// The issuer name must match and the issuer's key must verify the certificate's
				// signature. Either failing rejects the chain.
				if (!current.getIssuer().equals(issuer.getSubject())
						|| !issuer.getPublicKey().verifySignature(current.getSignedPart(), current.getSignature()))
				{
					return false;
				}
				current = issuer;
			}
			// The content is checked only once the chain reaches a trusted certificate.
			return signer.getPublicKey().verifySignature(bytes, signature);
		}
		catch (IOException e)
		{
			Logging.error(getClass(), "Could not read a certificate of the chain.", e);
			return false;
		}
		catch (IllegalStateException ise)
		{
			// Counts as a failed check rather than propagating.
			return false;
		}
	}

	/*
	 * Tells whether the key store holds this very certificate.
	 */
	private static boolean isTrusted(IKeyStore store, AbstractCertificate certificate)
	{
		// The lookup is by subject, and the fingerprint comparison rejects a different certificate
		// that has the same subject.
		ICertificate stored = store.getCertificate(certificate.getSubject());
		return stored != null && Arrays.equals(stored.getFingerprint(), certificate.getFingerprint());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see eu.cysaria.system.security.AbstractSignature#readObject(info.dalmeto.base.io.IObjectInput)
	 */
	@Override
	public void readObject(IObjectInput input) throws IOException
	{
		// Base fields come first and the certificates follow, mirroring writeObject.
		super.readObject(input);
		int size = input.readInt();
		// A negative count is rejected before the Vector is allocated, since the Vector would
		// throw for a negative capacity.
		if (size < 0)
		{
			throw new IOException("Illegal number of certificates: " + size);
		}
		certificates = new Vector< byte[] >(size);
		for (int i = 0; i < size; i++)
		{
			certificates.add((byte[]) input.readObject());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see eu.cysaria.system.security.AbstractSignature#writeObject(info.dalmeto.base.io.IObjectOutput)
	 */
	@Override
	public void writeObject(IObjectOutput output) throws IOException
	{
		super.writeObject(output);
		// The count comes before the entries, because readObject reads the count first.
		output.writeInt(certificates.size());
		for (byte[] certificate : certificates)
		{
			output.writeObject(certificate);
		}
	}
}
