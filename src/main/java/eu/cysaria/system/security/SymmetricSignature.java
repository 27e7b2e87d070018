package eu.cysaria.system.security;

import info.dalmeto.base.io.ObjectStreamTranslator;
import info.dalmeto.base.log.Logging;
import info.dalmeto.base.security.IKeyStore;
import info.dalmeto.base.security.ISymmetricKey;
import info.dalmeto.base.system.SystemID;

/**
 * This class is used to model the signatures of messages which are signed
 * with a shared symmetric key.
 * 
 */
public final class SymmetricSignature extends AbstractSignature
{
    /**
     * The compressed representation of this class used for the string-object
     * translation.
     */
    public static final String ABBREVIATION = ";P_SS";
    /**
     * Registration happens when the class loads, so the abbreviation is known before any instance
     * is translated.
     */
    static
    {
        // register the class using its abbreviation for the string-object
        // translation
        ObjectStreamTranslator.register(SymmetricSignature.class.getName(), ABBREVIATION);
        Logging.debug(AsymmetricSignature.class, "Registered symmetric signature abbreviation!");
    }

    /**
     * This is the standard constructor.
     */
    public SymmetricSignature()
    {
        super();
    }

    /**
     * @param timestamp
     *            the timestamp of the signature
     * @param source
     *            the system id of the sender
     * @param target
     *            the system id of the receiver
     */
    public SymmetricSignature(long timestamp, SystemID source, SystemID target)
    {
        super(timestamp, source, target);
    }

    /**
     * Creates a signature and stores it in the member parameter only if no
     * signature has been set so far.
     * 
     * @param key
     *            the key
     */
    public void sign(ISymmetricKey key)
    {
        // A signature already set is never replaced. Signing twice keeps the first result even
        // with a different key.
        if (signature == null)
        {
            signature = key.createSignature(getSignedBytes());
        }
    }

    /**
     * Verifies a signature using a key which was saved for this
     * communication, which is is found using the source system ID.
     */
    @Override
    public boolean verify()
    {
        try
        {
            IKeyStore store = CYSARIAKeyStore.getInstance();
            // The key is looked up by the sender's system ID, so verification depends on a key
            // having been stored for that source.
            ISymmetricKey key = store.getSignatureKey(source);

            // no key or signature is not set -> return false
            if (key == null || signature == null)
            {
                return false;
            }

            // get the bytes out of the parameters
            byte[] bytes = getSignedBytes();

            // A null set of signed bytes makes verification fail instead of being passed to the
            // key.
            if (bytes == null)
            {
                return false;
            }

            // verify the signature using the shared key
            if (!key.verifySignature(bytes, signature))
            {
                return false;
            }
            return true;
        }
        catch (IllegalStateException ise)
        {
            return false;
        }
    }
}
