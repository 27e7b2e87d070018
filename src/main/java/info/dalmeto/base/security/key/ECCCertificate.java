package info.dalmeto.base.security.key;

import info.dalmeto.base.log.Logging;
import info.dalmeto.base.security.AbstractCertificate;
import info.dalmeto.base.security.IPrivateKey;
import info.dalmeto.base.security.IPublicKey;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Implementation of the ECC key pair wrapper
 */
public class ECCCertificate extends AbstractCertificate {

    // private key
    protected IPrivateKey privateKey;

    // public key
    protected IPublicKey publicKey;

    // issuer
    protected String issuer;

    // subject
    protected String subject;

    // curve id
    protected String curveId;

    // JCA certificate
    private final X509Certificate cert;

    // Available algorithm ids
    public static final String ALGORITHM_ID = "SECP160R1";

    // use this for creating real signatures
    public static final String SIGNATURE_TYPE = "SHA1WITHECDSA";

    // alternative signature type
    private static final String ALTERNATIVE_SIGNATURE_TYPE = "1.2.840.10045.4.1";

    // Android ECC signature type for cert check
    public static final String ANDROID_SIGNATURE_TYPE = "ECDSA";

    // define if keys are j2me keys, or java keys
    private boolean j2meKeys;

    /**
     * Create a ECC key pair using the specified public and private keys
     *
     * @param certificate is the DER encoded X.509 certificate
     * @param privateKey is the private key as expected in converter
     * @throws IOException if ecc parsing failed
     */
    public ECCCertificate(final byte[] certificate, final byte[] privateKey)
            throws IOException {

        // create super instance
        super(certificate, privateKey);

        // read in certificate
        final ByteArrayInputStream bis = new ByteArrayInputStream(certificate);

        // Any GeneralSecurityException from parsing the certificate or building the keys is turned
        // into an IOException at the end of this block, so callers only ever see IOException.
        try {

            // read out certificate
            final CertificateFactory factory = CertificateFactory
                    .getInstance("X.509");
            // Reads one DER certificate from the given bytes. A CertificateException here is a
            // GeneralSecurityException and is rethrown as IOException below.
            cert = (X509Certificate) factory.generateCertificate(bis);

            // check whether the signature algorithm is available
            try {
                // This probe decides which key classes are used. If the provider offers
                // SHA1WITHECDSA, the JCA-backed keys are used; otherwise the J2ME variants are
                // used.
                Signature.getInstance(SIGNATURE_TYPE);
                j2meKeys = false;
            } catch (final NoSuchAlgorithmException ex) {
                // Both the public and the private key below follow this flag, so they are always
                // of the same kind.
                j2meKeys = true;
            }

            // check sig alg name
            if (!cert.getSigAlgName().equalsIgnoreCase(SIGNATURE_TYPE)
                    && !cert.getSigAlgName().equalsIgnoreCase(
                            ALTERNATIVE_SIGNATURE_TYPE)
                    && !cert.getSigAlgName().equalsIgnoreCase(
                            ANDROID_SIGNATURE_TYPE)) {
                // The reported algorithm name differs between platforms: it can be the name, the
                // object identifier, or the Android form. Matching is case-insensitive, and
                // anything else is rejected before any key is built.
                throw new IOException(
                        "Wrong key type, signature is not: "
                                + SIGNATURE_TYPE
                                + "/"
                                + ALTERNATIVE_SIGNATURE_TYPE
                                + "/"
                                + ANDROID_SIGNATURE_TYPE
                                + ", but is: "
                                + cert.getSigAlgName());
            }

            // create public key

            if (!j2meKeys) {

                // create public key
                this.publicKey = new ECCPublicKey(cert);

            } else {

                // create public key by parsing raw cert
                this.publicKey = new ECCPublicKeyJ2ME(certificate);

            }

            // non cert params
            this.issuer = cert.getIssuerX500Principal().getName();
            // Issuer and subject are stored as the strings from getName(), which is RFC 2253
            // format.
            this.subject = cert.getSubjectX500Principal().getName();

            // check private key and create it
            if (privateKey == null) {
                // Without a private key this wrapper holds only the public side, and getPrivateKey
                // returns null.
                this.privateKey = null;
            } else {

                if (!j2meKeys) {
                    // The private key is only parsed after the certificate has passed the
                    // algorithm check.
                    this.privateKey = new ECCPrivateKey(privateKey);
                } else {
                    this.privateKey = new ECCPrivateKeyJ2ME(privateKey);
                }

            }

        } catch (final GeneralSecurityException e) {
            // Only the message is kept; the original exception is not attached as the cause.
            throw new IOException(e.getLocalizedMessage());
        }
    }

    /**
     * Create a ECC key pair using the specified public key.
     *
     * @param certificate is the DER encoded X.509 certificate
     * @throws IOException if ecc parsing failed
     */
    public ECCCertificate(final byte[] certificate) throws IOException {
        // Public-only certificate: no private key is parsed.
        this(certificate, null);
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

        // Requires the exact class, so an instance of a subclass never equals an ECCCertificate.
        if (obj == null || obj.getClass() != ECCCertificate.class) {
            return false;
        }

        final ECCCertificate compare = (ECCCertificate) obj;
        if (privateKey != null) {
            // The private keys must either both be null or be equal.
            if (!privateKey.equals(compare.getPrivateKey())) {
                return false;
            }
        } else if (compare.getPrivateKey() != null) {
            return false;
        }

        // Only the raw certificate bytes held by the superclass are compared, not the parsed
        // fields. Lengths are checked first so the byte loop stays in range.
        if (certificate.length != compare.certificate.length) {
            return false;
        }

        for (int i = 0; i < certificate.length; ++i) {
            if (certificate[i] != compare.certificate[i]) {
                return false;
            }
        }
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

    public boolean isFastKey() {
        // Always false for this class.
        return false;
    }
}
