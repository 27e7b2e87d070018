/*
 * Contract for container nodes that gather child nodes while the input is parsed.
 */
package info.dalmeto.base.security.converter;

public interface IASN1Root {

    public void addChildren(IASN1Children children);
}
