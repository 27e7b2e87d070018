package eu.cysaria.system.security;

import info.dalmeto.base.io.IObjectOutput;

import java.io.IOException;

/**
 * An object whose content can be signed.
 */
public interface ISignable
{
	/**
	 * Writes the content to be signed, without any signatures.
	 * 
	 * @param output
	 *            the stream to write to
	 * @throws IOException
	 *             if the content could not be written
	 */
	public void writeSignable(IObjectOutput output) throws IOException;
}
