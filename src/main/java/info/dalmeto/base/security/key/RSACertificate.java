package info.dalmeto.base.security.key;

import info.dalmeto.base.log.Logging;
import info.dalmeto.base.security.AbstractCertificate;
import info.dalmeto.base.security.IPrivateKey;
import info.dalmeto.base.security.IPublicKey;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Wrapper class for RSA keys
 */
public class RSACertificate extends AbstractCertificate {

    // public key
    private final RSAPublicKey publicKey;

    // private key
    private final RSAPrivateKey privateKey;

    // JCA certificate
    private final X509Certificate cert;

    // issuer
    private final String issuer;

    // subject
    private final String subject;

    // signature type
    private static final String SIGNATURE_TYPE = "SHA1WithRSA";

    // alternative signature type
    private static final String ALTERNATIVE_SIGNATURE_TYPE = "1.2.840.113549.1.1.5";

    // alternative signature type
    private static final String ALTERNATIVE_SIGNATURE_TYPE_2 = "1.3.14.3.2.29";

    /**
     * Creates a new RSA public key wrapper
     * 
     * @param certificate
     *            is the DER certificate
     * @throws IOException
     *             if certificate could not be parsed
     */
    public RSACertificate(final byte[] certificate) throws IOException {
        // Public-only certificate: getPrivateKey will return null.
        this(certificate, null);
    }

    /**
     * Creates a new RSA public key wrapper, with underlying private key
     * 
     * @param certificate
     *            is the DER certificate
     * @param privateKey
     *            is the encoded private key
     * @throws IOException
     *             if certificate could not be parsed
     */
    public RSACertificate(final byte[] certificate, final byte[] privateKey)
            throws IOException {

        // create super instance
        super(certificate, privateKey);

        // read in certificate
        final ByteArrayInputStream bis = new ByteArrayInputStream(certificate);

        // Only CertificateException is caught here; it is logged and rethrown keeping just its
        // message. The IOException for a wrong algorithm is not caught here, so it passes up
        // unlogged.
        try {

            // read out certificate
            final CertificateFactory factory = CertificateFactory
                    .getInstance("X.509");
            cert = (X509Certificate) factory.generateCertificate(bis);

            // check sig alg name
            if (!cert.getSigAlgName().equalsIgnoreCase(SIGNATURE_TYPE)
                    && !cert.getSigAlgName().equalsIgnoreCase(
                            ALTERNATIVE_SIGNATURE_TYPE)
                    && !cert.getSigAlgName().equalsIgnoreCase(
                            ALTERNATIVE_SIGNATURE_TYPE_2)) {
                // Three names are accepted, compared case-insensitively: the algorithm name and
                // two object identifiers. Anything else is rejected before the key fields are set.
                throw new IOException(
                        "Wrong key type, signature is not: "
                                + SIGNATURE_TYPE
                                + "/"
                                + ALTERNATIVE_SIGNATURE_TYPE
                                + "/"
                                + ALTERNATIVE_SIGNATURE_TYPE_2
                                + ", but is: "
                                + cert.getSigAlgName());
            }

        } catch (final CertificateException e) {
            Logging.error(getClass(), "Could not parse in certificate!", e);
            throw new IOException(e.getLocalizedMessage());
        }

        // set subject
        subject = cert.getSubjectX500Principal().getName();

        // set issuer
        issuer = cert.getIssuerX500Principal().getName();

        // create key
        publicKey = new RSAPublicKey(cert);

        // check if private key is present
        if (privateKey == null) {
            // Without a private key this wrapper holds only the public side.
            this.privateKey = null;
        } else {
            // The private key is only parsed after the certificate was read and accepted.
            this.privateKey = new RSAPrivateKey(privateKey);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see info.dalmeto.base.security.AbstractCertificate#getIssuer()
     */
    @Override
    public String getIssuer() {
        return issuer;
    }

    /*
     * (non-Javadoc)
     * 
     * @see info.dalmeto.base.security.AbstractCertificate#getSubject()
     */
    @Override
    public String getSubject() {
        return subject;
    }

    /*
     * (non-Javadoc)
     * 
     * @see info.dalmeto.base.security.AbstractCertificate#getPrivateKey()
     */
    @Override
    public IPrivateKey getPrivateKey() {
        return privateKey;
    }

    /*
     * (non-Javadoc)
     * 
     * @see info.dalmeto.base.security.AbstractCertificate#getPublicKey()
     */
    @Override
    public IPublicKey getPublicKey() {
        return this.publicKey;
    }

    /*
     * (non-Javadoc)
     * 
     * @see info.dalmeto.base.security.AbstractCertificate#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {

        if (obj == this) {
            return true;
        }

        // Uses instanceof, so unlike ECCCertificate, subclasses can compare equal.
        if (obj == null || !(obj instanceof RSACertificate)) {
            return false;
        }

        // comparison object
        final RSACertificate compare = (RSACertificate) obj;

        // private key check
        if (privateKey != null) {
            // The private keys must either both be null or be equal.
            if (!privateKey.equals(compare.getPrivateKey())) {
                return false;
            }

        } else if (compare.getPrivateKey() != null) {
            return false;
        }

        // certificate check
        if (certificate.length != compare.certificate.length) {
            // Only the raw certificate bytes from the superclass are compared. Lengths are checked
            // first so the byte loop stays in range.
            return false;
        }

        // byte compare certificate
        for (int i = 0; i < certificate.length; ++i) {
            if (certificate[i] != compare.certificate[i]) {
                return false;
            }
        }

        // is the same
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see info.dalmeto.base.security.AbstractCertificate#getSignature()
     */
    @Override
    public byte[] getSignature() {
        return cert.getSignature();
    }

    /*
     * (non-Javadoc)
     * 
     * @see info.dalmeto.base.security.AbstractCertificate#getSignedPart()
     */
    @Override
    public byte[] getSignedPart() {
        try {
            // The DER to-be-signed part, which is the data the value from getSignature covers.
            return cert.getTBSCertificate();
        } catch (final CertificateEncodingException e) {
            Logging.error(getClass(),
                    "Could not encode signed part of the certificate.", e);
            // An encoding failure is logged, and callers get null instead of an exception.
            return null;
        }
    }

}
