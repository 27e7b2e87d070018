/*
 * Contract for ASN.1 nodes that refresh their length header and encode themselves to bytes.
 */
package info.dalmeto.base.security.converter;

public interface IASN1Children {

    public void reCalculateLength();

    public byte[] toByteArray();
}
