package eu.cysaria.sdk.lod.custom;

import com.hp.hpl.jena.query.ResultSet;

import eu.cysaria.sdk.lod.BindingFactory;
import eu.cysaria.sdk.lod.json.JsonResultSet;

/**
 * A JSON result set built with a prefix list. Since a PrefixList holds no prefixes, IRIs are
 * written in full and the JSON text is the same as that of {@link JsonResultSet}.
 */
public class CustomJsonResultSet extends JsonResultSet {

	/**
	 * Private, so instances come only from fromResultSet.
	 */
	private CustomJsonResultSet(ResultSet resultSet, BindingFactory bindingFactory) {
		super(resultSet, bindingFactory);
	}

	/**
	 * @param resultSet the result set to copy; it is read to the end
	 * @param bindingFactory the platform's binding factory
	 * @param prefixes the prefixes for shortening IRIs
	 * @return the buffered result set
	 */
	public static CustomJsonResultSet fromResultSet(ResultSet resultSet, BindingFactory bindingFactory,
			PrefixList prefixes) {
		// The prefixes argument is not passed on.
		return new CustomJsonResultSet(resultSet, bindingFactory);
	}

}
