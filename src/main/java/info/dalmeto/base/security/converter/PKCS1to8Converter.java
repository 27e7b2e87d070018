/*
 * Converts a DER-encoded RSA or EC private key into a PKCS#8 wrapper. convert checks the outer
 * SEQUENCE tag. parseChildren then walks the bytes recursively and builds a tree of small node
 * classes, each keeping its raw length header plus either its contents or its child nodes. The
 * first byte of the leading version INTEGER selects createRSAKey or createECCKey, which build a
 * new tree of version, algorithm identifier and an OCTET STRING holding the re-encoded input.
 * Output comes from toByteArray: each node first refreshes its length header through the shared
 * reCalculateLength helpers, then joins tag, length and body.
 */
package info.dalmeto.base.security.converter;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A class to convert pkcs1 keys to pkcs8 keys.
 * 
 */
public class PKCS1to8Converter {

    /**
     * Converts pkcs1 keys to pkcs8 keys. It supports ECC and RSA keys.
     * 
     * @param pkcs1Key to be converted
     * @return the converted pkcs8Key
     * 
     * @throws IOException if the pkcs1 input is not correctly formatted
     * 
     */
    public static byte[] convert(byte[] pkcs1Key) throws IOException {
        // Read cursor into pkcs1Key; it always points at the next unread byte.
        int current = 0;

        // The input must start with the SEQUENCE tag; the post-increment leaves the cursor on the
        // first length byte.
        if (Sequence.getIdentifier() != pkcs1Key[current++]) {
            throw new IOException("This is not a compatible private ECC/RSA "
                    + "key; No sequence at this location!");
        }

        Sequence root = new Sequence();

        // readLength returns {content size, header size}; e.g. bytes 0x82 0x04 0xA3 give {1187,
        // 3}, so the first child starts three bytes further on.
        int[] length = readLength(current, pkcs1Key);
        // The raw header is kept so re-encoding can reuse it when the size has not changed.
        root.lengthByte = new byte[length[1]];
        System.arraycopy(pkcs1Key, current, root.lengthByte, 0,
                root.lengthByte.length);
        current = current + length[1];

        // Only the root's declared content range is parsed; any bytes after that range are never
        // read.
        parseChildren(root, current, current + length[0],
                pkcs1Key);

        // The first child is read as the version INTEGER: a first content byte of zero selects the
        // RSA layout, and any other value selects the EC layout.
        Sequence pkcs8Key
                = ((Integer) root.children.get(0)).contents[0] == 0
                ? createRSAKey(root) : createECCKey(root);

        // Encoding the new tree recomputes every length header, working from the innermost nodes
        // outward.
        return pkcs8Key.toByteArray();
    }

    /**
     * The rsaEncryption OID.
     */
    private static final byte[] rsaEncryption = new byte[]{
        0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 0x01
    };

    /**
     * Assuming the pkcs1key is an RSA key this method creates a new pkcs8key.
     * 
     * @param root the root element of the pkcs1Key
     * @return a sequence with the new pkcs8Key
     */
    private static Sequence createRSAKey(Sequence root) {
        // Children are written in the order they are added: version, algorithm identifier, then
        // the key octets.
        Sequence pkcs8Key = new Sequence();

        Integer version = new Integer();
        // The wrapper's version is a one-byte INTEGER of value zero, whatever version the input
        // carried.
        version.contents = new byte[]{0x00};

        // The algorithm identifier is a SEQUENCE of the OID followed by a NULL parameter.
        Sequence privateKeyAlgorithm = new Sequence();

        ObjectIdentifier rsaEncryptionOID = new ObjectIdentifier();
        rsaEncryptionOID.contents = rsaEncryption;
        privateKeyAlgorithm.addChildren(rsaEncryptionOID);
        privateKeyAlgorithm.addChildren(new Null());

        OctetString privateKey = new OctetString();
        // root.toByteArray() re-encodes the whole parsed input tree, so the OCTET STRING carries
        // the complete input key; its own header is filled in when it is encoded.
        privateKey.contents = root.toByteArray();

        pkcs8Key.addChildren(version);
        pkcs8Key.addChildren(privateKeyAlgorithm);
        pkcs8Key.addChildren(privateKey);

        return pkcs8Key;
    }

    /**
     * The ecPublicKey OID.
     */
    private static final byte[] ecPublicKey = new byte[]{
        0x2a, (byte) 0x86, 0x48, (byte) 0xce, 0x3d, 0x02, 0x01
    };

    /**
     * Assuming the pkcs1key is an ECC key this method creates a new pkcs8key.
     * 
     * @param root the root element of the pkcs1Key
     * @return a sequence with the new pkcs8Key
     */
    private static Sequence createECCKey(Sequence root) {
        // Same outer layout as the RSA path, but the algorithm identifier holds the key-type OID
        // and the curve OID in place of a NULL.
        Sequence pkcs8Key = new Sequence();

        ArrayList<IASN1Children> rootChildren = root.children;
        // The curve OID must be the first child of the third input element, which the cast
        // requires to be the [0] wrapper; that same node object is placed in the new tree and
        // encoded again there.
        ObjectIdentifier ecCurvetypeOID
                = (ObjectIdentifier) ((ContextSpecific0) rootChildren.get(2)).
                children.get(0);

        ObjectIdentifier ecPublicKeyOID = new ObjectIdentifier();
        ecPublicKeyOID.contents = ecPublicKey;

        OctetString key = new OctetString();
        // The embedded key keeps the whole input, including the [0] curve field and any [1] field.
        key.contents = root.toByteArray();

        Integer version = new Integer();
        version.contents = new byte[]{0x00};

        pkcs8Key.addChildren(version);

        // The algorithm identifier is the key-type OID followed by the curve OID taken from the
        // input.
        Sequence keyInfos = new Sequence();
        keyInfos.addChildren(ecPublicKeyOID);
        keyInfos.addChildren(ecCurvetypeOID);

        pkcs8Key.addChildren(keyInfos);
        pkcs8Key.addChildren(key);

        return pkcs8Key;
    }

    /**
     * looks for ASN1 sections in the pkcs1Key and saves the findings
     * in a ASN1 structure.
     * 
     * @param root the root of the structure
     * @param current the byte position to start searching
     * @param maximum the byte position to end searching
     * @param pkcs1Key the data to be searched
     * 
     * @throws IOException if the pkcs1Key is corrupt/wrong formatted
     */
    private static void parseChildren(IASN1Root root, int current, int maximum,
            byte[] pkcs1Key)
            throws IOException {
        // Each pass consumes one whole element (tag, length header, body), and the loop ends once
        // the cursor reaches the end of the parent's range.
        while (current < maximum) {
            // The tag is matched against each node class's constant; 0xa0 and 0xa1 are stored as
            // negative byte values, so they match the signed typeByte.
            byte typeByte = pkcs1Key[current++];
            int[] length;
            switch (typeByte) {
                case Integer.integer:
                    Integer integer = new Integer();

                    // For primitive types, the length header is copied first and then exactly
                    // length[0] content bytes.
                    length = readLength(current, pkcs1Key);
                    integer.lengthByte = new byte[length[1]];
                    System.arraycopy(pkcs1Key, current, integer.lengthByte, 0,
                            integer.lengthByte.length);
                    current = current + length[1];

                    integer.contents = new byte[length[0]];
                    System.arraycopy(pkcs1Key, current, integer.contents, 0,
                            integer.contents.length);
                    // Nodes are appended to the parent in input order, which is also the order in
                    // which they are re-encoded.
                    root.addChildren(integer);
                    current = current + length[0];
                    break;
                case BitString.bitString:
                    BitString bitString = new BitString();

                    length = readLength(current, pkcs1Key);
                    bitString.lengthByte = new byte[length[1]];
                    System.arraycopy(pkcs1Key, current, bitString.lengthByte, 0,
                            bitString.lengthByte.length);
                    current = current + length[1];

                    bitString.contents = new byte[length[0]];
                    System.arraycopy(pkcs1Key, current, bitString.contents, 0,
                            bitString.contents.length);
                    root.addChildren(bitString);
                    current = current + length[0];
                    break;
                // Constructed types keep no contents array; they are attached to the parent first,
                // and then their own range is parsed recursively into them.
                case ContextSpecific0.contextSpecific_0:
                    ContextSpecific0 tag0 = new ContextSpecific0();

                    length = readLength(current, pkcs1Key);
                    tag0.lengthByte = new byte[length[1]];
                    System.arraycopy(pkcs1Key, current, tag0.lengthByte, 0,
                            tag0.lengthByte.length);
                    current = current + length[1];

                    root.addChildren(tag0);
                    // The recursive call works on its own copy of the cursor, so afterwards the
                    // outer cursor is moved past the whole body.
                    parseChildren(tag0, current, current + length[0], pkcs1Key);
                    current = current + length[0];
                    break;
                // [1] is parsed like [0], and its children are kept so the input re-encodes in
                // full.
                case ContextSpecific1.contextSpecific_1:
                    ContextSpecific1 tag1 = new ContextSpecific1();

                    length = readLength(current, pkcs1Key);
                    tag1.lengthByte = new byte[length[1]];
                    System.arraycopy(pkcs1Key, current, tag1.lengthByte, 0,
                            tag1.lengthByte.length);
                    current = current + length[1];

                    root.addChildren(tag1);
                    parseChildren(tag1, current, current + length[0], pkcs1Key);
                    current = current + length[0];
                    break;
                case OctetString.octetString:
                    OctetString octet = new OctetString();

                    length = readLength(current, pkcs1Key);
                    octet.lengthByte = new byte[length[1]];
                    System.arraycopy(pkcs1Key, current, octet.lengthByte, 0,
                            octet.lengthByte.length);
                    current = current + length[1];

                    octet.contents = new byte[length[0]];
                    System.arraycopy(pkcs1Key, current, octet.contents, 0,
                            octet.contents.length);
                    root.addChildren(octet);
                    current = current + length[0];
                    break;
                case ObjectIdentifier.objectIdentifier:
                    ObjectIdentifier objectIdentifier = new ObjectIdentifier();

                    length = readLength(current, pkcs1Key);
                    objectIdentifier.lengthByte = new byte[length[1]];
                    System.arraycopy(pkcs1Key, current, objectIdentifier.
                            lengthByte, 0, objectIdentifier.lengthByte.length);
                    current = current + length[1];

                    objectIdentifier.contents = new byte[length[0]];
                    System.arraycopy(pkcs1Key, current,
                            objectIdentifier.contents, 0,
                            objectIdentifier.contents.length);
                    root.addChildren(objectIdentifier);
                    current = current + length[0];
                    break;
                // A nested SEQUENCE is handled like the tagged wrappers.
                case Sequence.sequence:
                    Sequence seq = new Sequence();

                    length = readLength(current, pkcs1Key);
                    seq.lengthByte = new byte[length[1]];
                    System.arraycopy(pkcs1Key, current, seq.lengthByte, 0,
                            seq.lengthByte.length);
                    current = current + length[1];

                    root.addChildren(seq);
                    parseChildren(seq, current, current + length[0], pkcs1Key);
                    current = current + length[0];
                    break;
                // Any tag outside the seven cases stops the conversion; current - 1 points back at
                // that tag, which the message prints as a signed decimal byte.
                default:
                    throw new IOException("Found unknown ASN1 byte: "
                            + pkcs1Key[current - 1]);
            }
        }
    }

    /**
     * SEQUENCE node used both as a parse target and to build the output. Its length header stays
     * null until it is parsed or first encoded, and the shared helper accepts that.
     */
    private static class Sequence implements IASN1Children, IASN1Root {

        private static final byte sequence = 0x30;
        /**
         * Child nodes kept in insertion order.
         */
        private ArrayList<IASN1Children> children
                = new ArrayList<IASN1Children>();
        private byte[] lengthByte;

        /**
         * Static accessor for the tag, which convert uses to check the first input byte.
         */
        public static final byte getIdentifier() {
            return sequence;
        }

        public void addChildren(IASN1Children children) {
            this.children.add(children);
        }

        /**
         * The body size is the sum of the children's full encodings; e.g. children of 3 and 130
         * bytes give 133, which becomes the header 0x81 0x85.
         */
        public void reCalculateLength() {
            ArrayList<byte[]> childBytes = new ArrayList<byte[]>
                (children.size());
            int completeLength = 0;
            for (IASN1Children child : children) {
                byte[] childByte = child.toByteArray();
                completeLength = completeLength + childByte.length;
                childBytes.add(childByte);
            }
            lengthByte = PKCS1to8Converter.reCalculateLength(completeLength,
                    lengthByte);
        }

        /**
         * The header is settled first because its size decides the offset at which the child
         * encodings are copied.
         */
        public byte[] toByteArray() {
            reCalculateLength();
            byte[] header = new byte[lengthByte.length + 1];
            header[0] = sequence;
            System.arraycopy(lengthByte, 0, header, 1, lengthByte.length);

            // completeLength starts at the header size and grows by each child's encoded length.
            int completeLength = header.length;
            ArrayList<byte[]> childBytes = new ArrayList<byte[]>
                (children.size());
            for (IASN1Children child : children) {
                byte[] childByte = child.toByteArray();
                completeLength = completeLength + childByte.length;
                childBytes.add(childByte);
            }

            byte[] result = new byte[completeLength];
            System.arraycopy(header, 0, result, 0, header.length);
            int count = header.length;
            // Child encodings are copied back to back after the header, in list order.
            for (byte[] child : childBytes) {
                System.arraycopy(child, 0, result, count, child.length);
                count = count + child.length;
            }
            return result;
        }
    }

    /**
     * Inside this class the name Integer refers to this INTEGER node, not java.lang.Integer, and
     * the cast in convert relies on that. Contents hold the value bytes exactly as read or
     * assigned and are written back unchanged.
     */
    private static class Integer implements IASN1Children {

        private static final byte integer = 0x02;
        private byte[] lengthByte;
        private byte[] contents;

        /**
         * The header is derived from the current contents, so assigning new contents needs no
         * manual header update.
         */
        public void reCalculateLength() {
            lengthByte = PKCS1to8Converter.reCalculateLength(contents,
                    lengthByte);
        }

        /**
         * The encoding is tag, length header, then contents; e.g. contents {0x00} yield 02 01 00.
         */
        public byte[] toByteArray() {
            reCalculateLength();
            byte[] resultByte = new byte[1 + lengthByte.length
                    + contents.length];
            resultByte[0] = integer;
            System.arraycopy(lengthByte, 0, resultByte, 1, lengthByte.length);
            System.arraycopy(contents, 0, resultByte, 1 + lengthByte.length,
                    contents.length);
            return resultByte;
        }
    }

    /**
     * BIT STRING node; its contents hold the entire body as read, so it re-encodes byte for byte.
     */
    private static class BitString implements IASN1Children {

        private static final byte bitString = 0x03;
        private byte[] lengthByte;
        private byte[] contents;

        public void reCalculateLength() {
            lengthByte = PKCS1to8Converter.reCalculateLength(contents,
                    lengthByte);
        }

        public byte[] toByteArray() {
            reCalculateLength();
            byte[] resultByte = new byte[1 + lengthByte.length
                    + contents.length];
            resultByte[0] = bitString;
            System.arraycopy(lengthByte, 0, resultByte, 1, lengthByte.length);
            System.arraycopy(contents, 0, resultByte, 1 + lengthByte.length,
                    contents.length);
            return resultByte;
        }
    }

    /**
     * Node for the [0] tagged field, holding nested nodes; the EC path expects its first child to
     * be the curve OID.
     */
    private static class ContextSpecific0 implements IASN1Children,
            IASN1Root {

        private static final byte contextSpecific_0 = (byte) 0xa0;
        private ArrayList<IASN1Children> children
                = new ArrayList<IASN1Children>();
        private byte[] lengthByte;

        public void addChildren(IASN1Children children) {
            this.children.add(children);
        }

        /**
         * As in Sequence, the body size is the sum of the child encodings.
         */
        public void reCalculateLength() {
            ArrayList<byte[]> childBytes = new ArrayList<byte[]>
                (children.size());
            int completeLength = 0;
            for (IASN1Children child : children) {
                child.reCalculateLength();
                byte[] childByte = child.toByteArray();
                completeLength = completeLength + childByte.length;
                childBytes.add(childByte);
            }
            lengthByte = PKCS1to8Converter.reCalculateLength(completeLength,
                    lengthByte);
        }

        /**
         * Same layout as Sequence's encoding, but with tag 0xa0.
         */
        public byte[] toByteArray() {
            reCalculateLength();
            byte[] header = new byte[lengthByte.length + 1];
            header[0] = contextSpecific_0;
            System.arraycopy(lengthByte, 0, header, 1, lengthByte.length);

            int completeLength = header.length;
            ArrayList<byte[]> childBytes = new ArrayList<byte[]>
                (children.size());
            for (IASN1Children child : children) {
                byte[] childByte = child.toByteArray();
                completeLength = completeLength + childByte.length;
                childBytes.add(childByte);
            }

            byte[] result = new byte[completeLength];
            System.arraycopy(header, 0, result, 0, header.length);
            int count = header.length;
            for (byte[] child : childBytes) {
                System.arraycopy(child, 0, result, count, child.length);
                count = count + child.length;
            }
            return result;
        }
    }

    /**
     * Node for the [1] tagged field; it is only parsed and re-encoded inside the embedded key, and
     * convert never inspects it.
     */
    private static class ContextSpecific1 implements IASN1Children,
            IASN1Root {

        private static final byte contextSpecific_1 = (byte) 0xa1;
        private ArrayList<IASN1Children> children
                = new ArrayList<IASN1Children>();
        private byte[] lengthByte;

        public void addChildren(IASN1Children children) {
            this.children.add(children);
        }

        /**
         * The body size is the sum of the child encodings, as for [0].
         */
        public void reCalculateLength() {
            ArrayList<byte[]> childBytes = new ArrayList<byte[]>
                (children.size());
            int completeLength = 0;
            for (IASN1Children child : children) {
                child.reCalculateLength();
                byte[] childByte = child.toByteArray();
                completeLength = completeLength + childByte.length;
                childBytes.add(childByte);
            }
            lengthByte = PKCS1to8Converter.reCalculateLength(completeLength,
                    lengthByte);
        }

        public byte[] toByteArray() {
            reCalculateLength();
            byte[] header = new byte[lengthByte.length + 1];
            header[0] = contextSpecific_1;
            System.arraycopy(lengthByte, 0, header, 1, lengthByte.length);

            int completeLength = header.length;
            ArrayList<byte[]> childBytes = new ArrayList<byte[]>
                (children.size());
            for (IASN1Children child : children) {
                byte[] childByte = child.toByteArray();
                completeLength = completeLength + childByte.length;
                childBytes.add(childByte);
            }

            byte[] result = new byte[completeLength];
            System.arraycopy(header, 0, result, 0, header.length);
            int count = header.length;
            for (byte[] child : childBytes) {
                System.arraycopy(child, 0, result, count, child.length);
                count = count + child.length;
            }
            return result;
        }
    }

    /**
     * OID node; its contents come either from the input or from one of the two constant tables.
     */
    private static class ObjectIdentifier implements IASN1Children {

        private static final byte objectIdentifier = 0x06;
        private byte[] lengthByte;
        private byte[] contents;

        public void reCalculateLength() {
            lengthByte = PKCS1to8Converter.reCalculateLength(contents,
                    lengthByte);
        }

        /**
         * Tag, header, contents; e.g. nine content bytes give the header 06 09.
         */
        public byte[] toByteArray() {
            reCalculateLength();
            byte[] resultByte = new byte[1 + lengthByte.length
                    + contents.length];
            resultByte[0] = objectIdentifier;
            System.arraycopy(lengthByte, 0, resultByte, 1, lengthByte.length);
            System.arraycopy(contents, 0, resultByte, 1 + lengthByte.length,
                    contents.length);
            return resultByte;
        }
    }

    /**
     * NULL node with a fixed empty body; it always encodes to the two bytes 05 00.
     */
    private static class Null implements IASN1Children {

        private static final byte nullByte = 0x05;
        private static final byte[] lengthByte = new byte[]{0x00};

        /**
         * Nothing to recompute, since the header is a constant.
         */
        public void reCalculateLength() {
        }

        public byte[] toByteArray() {
            reCalculateLength();
            byte[] resultByte = new byte[lengthByte.length + 1];
            resultByte[0] = nullByte;
            System.arraycopy(lengthByte, 0, resultByte, 1, lengthByte.length);
            return resultByte;
        }
    }

    /**
     * OCTET STRING node; when it carries the re-encoded key, a body over 127 bytes gets a
     * long-form header such as 0x82 plus two size bytes.
     */
    private static class OctetString implements IASN1Children {

        private static final byte octetString = 0x04;
        private byte[] lengthByte;
        private byte[] contents;

        public void reCalculateLength() {
            lengthByte = PKCS1to8Converter.reCalculateLength(contents,
                    lengthByte);
        }

        /**
         * Tag, header, contents, laid out as in the other primitive nodes.
         */
        public byte[] toByteArray() {
            reCalculateLength();
            byte[] resultByte = new byte[1 + lengthByte.length
                    + contents.length];
            resultByte[0] = octetString;
            System.arraycopy(lengthByte, 0, resultByte, 1, lengthByte.length);
            System.arraycopy(contents, 0, resultByte, 1 + lengthByte.length,
                    contents.length);
            return resultByte;
        }
    }
    /**
     * High bit of the first length byte. When it is set, the low seven bits count the size bytes
     * that follow; when it is clear, the byte itself is the size.
     */
    private static final byte longLengthBitmask = (byte) 0x80;

    /**
     * Calculates the length byte array out of a certain length integer.
     * 
     * @param size the length to be translated to a length byte array
     * @param lengthByte the optional length byte array
     * @return the new length byte array if it is different to the lengthByte,
     * else the original lengthByte is returned
     */
    private static byte[] reCalculateLength(int size, byte[] lengthByte) {
        // An existing header is kept when it already decodes to the requested size, so parsed
        // nodes re-emit their original length bytes; a null header skips this check.
        try {
            if (lengthByte != null) {
                int length = readLength(0, lengthByte)[0];
                if (length == size) {
                    return lengthByte;
                }
            }
        } catch (IOException ex) {
            //just continue here..the new length will be written into the array
        }
        // Otherwise a new header is built; sizes up to 127 use the single-byte short form, e.g. 5
        // gives {0x05}.
        byte[] newLengthByte = lengthByte;
        if (size <= 127) {
            newLengthByte = new byte[1];
            newLengthByte[0] = (byte) (size & 0xff);
        } else {
            // Long form: count how many bytes the size needs, from one to four; e.g. 200 needs one
            // and 300 needs two.
            int lengthLength = 1;
            if (size > 0xff) {
                lengthLength = lengthLength + 1;
                if (size > 0xffff) {
                    lengthLength = lengthLength + 1;
                    if (size > 0xffffff) {
                        lengthLength = lengthLength + 1;
                    }
                }
            }

            // The first byte is the bitmask ORed with the byte count (0x81 to 0x84); & binds
            // tighter than |, so the count is masked before the OR.
            newLengthByte = new byte[1 + lengthLength];
            newLengthByte[0] = (byte) ((longLengthBitmask | lengthLength & 0xff)
                    & 0xff);

            // Size bytes are written big-endian from the last slot backwards; e.g. 300 gives
            // {0x82, 0x01, 0x2C}.
            for (int count = newLengthByte.length - 1; count > 0; count--) {
                newLengthByte[count] = (byte) (size & 0xff);
                size = size >>> 8;
            }
        }
        return newLengthByte;
    }

    /**
     * Calculates the length array for the size of the contents array.
     * @param contents the contents array
     * @param lengthByte the length array
     * @return the length array matching the size of the contents array
     */
    private static byte[] reCalculateLength(byte[] contents,
            byte[] lengthByte) {
        // Uses the contents array's length as the size.
        return reCalculateLength(contents.length, lengthByte);
    }

    /**
     * Reads the size of the following contents of a specific ASN1 type.
     * The return array consists of two int fields. The first entry is
     * the size and the second entry the length of the size field. The length
     * of the size field is needed to determine the offset of the contents
     * array.
     * 
     * @param current the current position to start reading the length
     * @param contents the whole contents array
     * @return a 2 element array, the first entry is the size and the second
     * entry the length of the size field
     * 
     * @throws IOException if the length field is negative
     */
    private static int[] readLength(int current, byte[] contents)
            throws IOException {
        // subPosition walks the bytes, while current is reused to accumulate the size.
        int subPosition = current;
        // skipped counts header bytes, starting with the first length byte itself.
        int skipped = 1;

        byte lengthByte = contents[subPosition++];
        // Long form when the high bit is set.
        if ((lengthByte & longLengthBitmask) == longLengthBitmask) {
            // The low seven bits give how many big-endian size bytes follow.
            int noOfBytes = (byte) (lengthByte ^ longLengthBitmask) & 0xFF;

            if (noOfBytes < 0) {
                throw new IOException("Length field is negative!");
            }
            // Each size byte is shifted in from the right; e.g. 0x82 0x01 0x2C gives 0x01, then
            // 0x012C = 300, with skipped 3.
            current = 0;
            for (int count = 0; count < noOfBytes; count++) {
                skipped++;
                current = current << 8;
                current += contents[subPosition++] & 0xFF;
            }
        } else {
            // Short form: the byte is the size itself, e.g. 0x45 gives {69, 1}.
            current = lengthByte & 0xFF;
        }
        return new int[]{current, skipped};
    }
}
