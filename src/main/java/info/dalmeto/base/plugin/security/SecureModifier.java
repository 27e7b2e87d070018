package info.dalmeto.base.plugin.security;

import info.dalmeto.base.security.AbstractCertificate;
import info.dalmeto.base.security.ICertificate;
import info.dalmeto.base.security.IKeyStore;
import info.dalmeto.base.security.ISymmetricKey;
import info.dalmeto.base.system.InvocationBroker;
import info.dalmeto.base.system.PluginDescription;
import info.dalmeto.base.system.SystemID;
import info.dalmeto.base.system.plugin.IPlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The modifier plug-in that signs messages and checks their signatures. A message is signed with
 * the key the key store shares with the target system, or else with the private key of this
 * system's own certificate, whose chain is attached. A received message is secure only if its
 * signature verifies for its source: with the key shared with the source, or with a certificate
 * whose fingerprint is the source's system id and whose chain leads to a certificate the key
 * store holds. Without keys a message is sent unsigned and arrives insecure.
 * <p>
 * The signature block starts with its kind: {@link #UNSIGNED}; 1 (shared key) followed by the
 * signature; or 2 (certificate) followed by the number of certificates, the DER certificates from
 * the own one to the root, and the signature. Byte arrays are written as their length and bytes.
 */
public class SecureModifier implements IPlugin {

	/**
	 * The kind of the signature block of an unsigned message.
	 */
	public static final byte UNSIGNED = 0;

	private static final byte SYMMETRIC = 1;

	private static final byte ASYMMETRIC = 2;

	private static final short PLUGIN_ABILITY = 2048;

	private static final short PLUGIN_EXTENSION = 8;

	private final PluginDescription description = new PluginDescription(PLUGIN_ABILITY, PLUGIN_EXTENSION);

	private final IKeyStore keyStore;

	/**
	 * @param keyStore the key store with the shared keys and the own certificate
	 */
	public SecureModifier(IKeyStore keyStore) {
		this.keyStore = keyStore;
	}

	@Override
	public PluginDescription getPluginDescription() {
		return description;
	}

	@Override
	public void start(InvocationBroker broker) {
		// Nothing to do
	}

	@Override
	public void stop() {
		// Nothing to do
	}

	/**
	 * Signs a message for a system.
	 * 
	 * @param payload the serialized message
	 * @param target the system it is sent to
	 * @return the signature block, or null if there is no key to sign with
	 * @throws IOException if the block cannot be written
	 */
	public byte[] sign(byte[] payload, SystemID target) throws IOException {
		ISymmetricKey key;
		ICertificate certificate;
		try {
			// Either lookup failing with IllegalStateException means there are no keys, so the
			// message goes unsigned.
			key = keyStore.getSignatureKey(target);
			certificate = keyStore.getOwnCertificate();
		} catch (IllegalStateException e) {
			// the key store is not set up, so there are no keys
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		byte[] value = null;
		// A key shared with the target takes precedence over the own certificate.
		if (key != null) {
			value = key.createSignature(payload);
			out.writeByte(SYMMETRIC);
		} else if (certificate != null && certificate.getPrivateKey() != null) {
			value = certificate.getPrivateKey().createSignature(payload);
			List<byte[]> chain = getChain(certificate);
			out.writeByte(ASYMMETRIC);
			out.writeInt(chain.size());
			for (int i = 0; i < chain.size(); i++) {
				writeBytes(out, chain.get(i));
			}
		}
		// createSignature may return null. The partly written block, including a kind byte already
		// written, is then discarded and the message goes unsigned.
		if (value == null) {
			// no key, or signing failed
			return null;
		}
		writeBytes(out, value);
		out.flush();
		return bytes.toByteArray();
	}

	/**
	 * Checks the signature of a received message.
	 * 
	 * @param payload the serialized message
	 * @param signature the signature block
	 * @param source the system the message claims to come from
	 * @return whether the signature verifies for the source
	 */
	public boolean verify(byte[] payload, byte[] signature, SystemID source) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(signature));
			byte kind = in.readByte();
			if (kind == SYMMETRIC) {
				byte[] value = readBytes(in);
				// The key is looked up for the claimed source, so only a holder of that shared key
				// can produce a valid value.
				ISymmetricKey key = keyStore.getSignatureKey(source);
				return key != null && key.verifySignature(payload, value);
			} else if (kind == ASYMMETRIC) {
				AbstractCertificate[] chain = new AbstractCertificate[in.readInt()];
				for (int i = 0; i < chain.length; i++) {
					chain[i] = AbstractCertificate.createCertificate(readBytes(in));
				}
				byte[] value = readBytes(in);
				// The first certificate must be the source's own, its fingerprint equal to the
				// source id. Otherwise another system's trusted certificate could vouch for the
				// source. An empty chain is rejected before chain[0] is read.
				return chain.length > 0 && source.equals(SystemID.valueOf(chain[0].getFingerprint()))
						&& isTrusted(chain) && chain[0].getPublicKey().verifySignature(payload, value);
			}
			return false;
		} catch (IOException e) {
			return false;
		} catch (IllegalStateException e) {
			return false;
		}
	}

	// the chain reaches a certificate the key store holds, each certificate before it being
	// issued and signed by the next one
	private boolean isTrusted(AbstractCertificate[] chain) {
		for (int i = 0; i < chain.length; i++) {
			// A certificate counts as known only if the stored one with the same subject also has
			// the same fingerprint; a matching name alone is not enough.
			ICertificate known = keyStore.getCertificate(chain[i].getSubject());
			if (known != null && Arrays.equals(known.getFingerprint(), chain[i].getFingerprint())) {
				return true;
			}
			// Otherwise the next certificate must be the issuer and verify this one's signature. A
			// chain that ends without a known certificate is rejected.
			if (i + 1 == chain.length || !chain[i].getIssuer().equals(chain[i + 1].getSubject())
					|| !chain[i + 1].getPublicKey().verifySignature(chain[i].getSignedPart(), chain[i].getSignature())) {
				return false;
			}
		}
		return false;
	}

	// the DER certificates from the given one up to the last issuer the key store knows
	private List<byte[]> getChain(ICertificate certificate) {
		List<byte[]> chain = new ArrayList<byte[]>();
		ICertificate c = certificate;
		// Only the DER certificate, element 0, is written; the private key never enters the block.
		chain.add(c.toByteArray()[0]);
		// Stops at a self-signed certificate or at the first issuer the key store does not hold.
		while (!c.getIssuer().equals(c.getSubject())) {
			c = keyStore.getCertificate(c.getIssuer());
			if (c == null) {
				break;
			}
			chain.add(c.toByteArray()[0]);
		}
		return chain;
	}

	private static void writeBytes(DataOutputStream out, byte[] value) throws IOException {
		out.writeInt(value.length);
		out.write(value);
	}

	private static byte[] readBytes(DataInputStream in) throws IOException {
		byte[] value = new byte[in.readInt()];
		in.readFully(value);
		return value;
	}

}
