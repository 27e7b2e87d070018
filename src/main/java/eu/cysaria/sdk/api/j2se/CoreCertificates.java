/*
 * Loads ECC or RSA certificates, optionally with their private keys, from classpath resources and
 * wraps the raw bytes in ECCCertificate or RSACertificate. Each public loader resolves names
 * through the given class's class loader, so names are full classpath paths without a leading
 * slash. All of them pass their streams to load, which turns a missing resource into an
 * IOException.
 */
package eu.cysaria.sdk.api.j2se;

import info.dalmeto.base.security.AbstractCertificate;
import info.dalmeto.base.security.key.ECCCertificate;
import info.dalmeto.base.security.key.RSACertificate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CoreCertificates {

	private final static int BUFFER_SIZE = 1024;

	static {
		// Putting BouncyCastle at position 1 makes it the preferred JCA provider once this class
		// is loaded; if it is already installed, the call leaves it where it is.
		Security.insertProviderAt(new BouncyCastleProvider(), 1);
	}

	public static AbstractCertificate loadECC(Class<?> context, String certificate) throws IOException {
		return new ECCCertificate(CoreCertificates.load(context.getClassLoader()
				.getResourceAsStream(certificate)));
	}

	public static AbstractCertificate loadRSA(Class<?> context, String certificate) throws IOException {
		return new RSACertificate(CoreCertificates.load(context.getClassLoader()
				.getResourceAsStream(certificate)));
	}

	public static AbstractCertificate loadECC(Class<?> context, String certificate, String key)
			throws IOException {
		return new ECCCertificate(CoreCertificates.load(context.getClassLoader()
				.getResourceAsStream(certificate)), CoreCertificates.load(context.getClassLoader()
				.getResourceAsStream(key)));
	}

	public static AbstractCertificate loadRSA(Class<?> context, String certificate, String key)
			throws IOException {
		return new RSACertificate(CoreCertificates.load(context.getClassLoader()
				.getResourceAsStream(certificate)), CoreCertificates.load(context.getClassLoader()
				.getResourceAsStream(key)));
	}

	private static byte[] load(InputStream input) throws IOException {
		if (input == null) {
			throw new IOException("Input stream is null.");
		}
		byte[] buffer = new byte[BUFFER_SIZE];
		int read;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Copies the stream in 1024-byte chunks until read returns -1; for example, a 2500-byte
		// resource takes reads of 1024, 1024 and 452 bytes.
		while ((read = input.read(buffer)) != -1) {
			output.write(buffer, 0, read);
		}
		input.close();
		output.close();
		return output.toByteArray();
	}

}
