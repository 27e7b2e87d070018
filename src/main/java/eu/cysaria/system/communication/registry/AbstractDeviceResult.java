package eu.cysaria.system.communication.registry;

import info.dalmeto.base.io.ISerializable;

/**
 * An {@link AbstractDeviceResult} instance encapsulates the results of an
 * {@link AbstractDeviceQuery}. Subclasses define the actual result data.
 * <p>
 * Note: the actual results of this query must be retrieved after casting this
 * class to the requested result type.
 */
public abstract class AbstractDeviceResult implements ISerializable { }
