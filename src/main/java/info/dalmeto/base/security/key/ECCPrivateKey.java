package info.dalmeto.base.security.key;

import info.dalmeto.base.log.Logging;
import info.dalmeto.base.security.IPrivateKey;
import info.dalmeto.base.security.StaticSecurity;
import info.dalmeto.base.security.converter.PKCS1to8Converter;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Implementation of the ECC private key using the JCA key factory.
 */
public class ECCPrivateKey implements IPrivateKey {

    // our private key
    private final PrivateKey privateKey;

    // key factory ID used for key spec
    private static final String KEYFACTORY_TYPE = "EC";

    /**
     * Create new private key for ECC
     * 
     * @param privateKey
     *            in converter format
     * @throws IOException
     *             if the key could not be created
     */
    public ECCPrivateKey(final byte[] privateKey) throws IOException {

        // create spec
        final PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(
                PKCS1to8Converter.convert(privateKey));

        // create key
        try {

            // create factory
            final KeyFactory kf = KeyFactory.getInstance(KEYFACTORY_TYPE);

            // parse key
            this.privateKey = kf.generatePrivate(spec);

        } catch (final NoSuchAlgorithmException e) {
            // Both failure cases are logged and rethrown as IOException with the cause attached.
            Logging.error(
                    getClass(),
                    "Could not create key, key factory with the type: "
                            + KEYFACTORY_TYPE + "is unavailable!", e);
            throw new IOException(e);
        } catch (final InvalidKeySpecException e) {
            Logging.error(getClass(), "Could not generate key, key is invalid!",
                    e);
            throw new IOException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * info.dalmeto.base.security.IPrivateKey#createSignature(byte[])
     */
    @Override
    public byte[] createSignature(final byte[] message) {

        // A new Signature is created per call, so no signing state is shared between calls.
        try {

            // Create signature
            final Signature signer = Signature
                    .getInstance(ECCCertificate.SIGNATURE_TYPE);
            // ECDSA needs a fresh random value for every signature, so two signatures over the
            // same message differ.
            signer.initSign(privateKey, StaticSecurity.getSecureRandom());
            signer.update(message, 0, message.length);
            return signer.sign();

        } catch (final GeneralSecurityException e) {
            Logging.error(getClass(),
                    "Could not create signature, returning null!", e);
            // Failure is reported as null rather than an exception, so callers must check the
            // result.
            return null;
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * info.dalmeto.base.security.IPrivateKey#decryptMessage(byte[])
     */
    @Override
    public byte[] decryptMessage(final byte[] message) {

        // ECC keys are not used for decryption here
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {

        if (obj == this) {
            return true;
        }

        // Uses instanceof, so subclasses can compare equal. Equality is delegated to the wrapped
        // JCA keys.
        if (obj == null || !(obj instanceof ECCPrivateKey)) {
            return false;
        }

        // JCA private key
        final PrivateKey compare = ((ECCPrivateKey) obj).privateKey;
        return compare.equals(this.privateKey);
    }

}
