package info.dalmeto.base.security.key;

import info.dalmeto.base.log.Logging;
import info.dalmeto.base.security.IPublicKey;

import java.io.IOException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;

/**
 * Implementation of the ECC public key, taken from a JCA certificate.
 */
public class ECCPublicKey implements IPublicKey {

    // the public key
    private final PublicKey publicKey;

    // hash code used for comparison
    private int hashCode;

    /**
     * Creates an ECC public key wrapper based on the underlying platform
     * 
     * @param certificate
     *            the certificate holding the public key
     */
    public ECCPublicKey(final X509Certificate certificate) {

        // set value
        publicKey = certificate.getPublicKey();

        // do hash code
        createHashCode();
    }

    /*
     * Creates a hash code which is the same for the public key
     */
    private void createHashCode() {

        // setup
        int hashCode = 1;

        // create hash code
        for (final byte b : publicKey.getEncoded()) {

            // manipulate hash
            if (b != 0) {

                // get number
                hashCode *= b;

                // check
                if (hashCode == 0) {
                    // Once the product is zero it would stay zero for every later byte, so it is
                    // moved to 1.
                    hashCode = hashCode + 1;
                }

            } else {
                // A zero byte cannot be multiplied in, so it adds one instead. For example, bytes
                // {2, 0, 3} give 1*2=2, then 2+1=3, then 3*3=9. Bytes are signed, and the product
                // wraps on int overflow.
                hashCode = hashCode + 1;
                if (hashCode == 0) {
                    hashCode = hashCode + 1;
                }
            }

        }

        // Computed once in the constructor from the final key, so hashCode() does no work per
        // call.
        this.hashCode = hashCode;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * info.dalmeto.base.security.IPublicKey#encryptMessage(byte[])
     */
    @Override
    public byte[] encryptMessage(final byte[] input) throws IOException {
        // This key type offers no encryption, so this always returns null.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * info.dalmeto.base.security.IPublicKey#verifySignature(byte[], byte[])
     */
    @Override
    public boolean verifySignature(final byte[] message, final byte[] signature) {

        // Any exception, including a malformed signature, is logged and reported as false rather
        // than thrown.
        try {

            // Create new sig
            final Signature sig = Signature
                    .getInstance(ECCCertificate.SIGNATURE_TYPE);

            // Init
            sig.initVerify(publicKey);

            // Update
            sig.update(message, 0, message.length);

            // Test
            return sig.verify(signature);

        } catch (final Exception e) {
            Logging.error(getClass(),
                    "Could not verify valid signature (wrong format?)", e);
            return false;
        }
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
        if (obj == null || !(obj instanceof ECCPublicKey)) {
            return false;
        }

        // Java public key
        final PublicKey compare = ((ECCPublicKey) obj).publicKey;
        return compare.equals(this.publicKey);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return hashCode;
    }

}
