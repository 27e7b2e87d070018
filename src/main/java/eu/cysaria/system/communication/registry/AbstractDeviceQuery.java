package eu.cysaria.system.communication.registry;

import eu.cysaria.data.user.Pseudonym;

import info.dalmeto.base.io.ISerializable;

import java.util.List;
import java.util.Map;

/**
 * An {@link AbstractDeviceQuery} instance specifies in what way, and through
 * which parameters, devices are looked up at the {@link IDeviceRegistry}'s
 * implementation.
 * <p>
 * The generic parameter refers to the type of result the query produces. It is
 * up to implementation to store or query the information, through which the
 * result can be produced.
 * 
 * @param <T>
 *            the result type
 */
public abstract class AbstractDeviceQuery<T extends AbstractDeviceResult> implements ISerializable {
   /**
    * Executes this request for an index of {@link DeviceDescriptor}
    * instances.
    * 
    * @param index
    *           the index of device descriptors
    * @return the result of the query on the descriptors in the index
    */
   public abstract T execute(Map<Pseudonym, List<DeviceDescriptor>> index);
}
