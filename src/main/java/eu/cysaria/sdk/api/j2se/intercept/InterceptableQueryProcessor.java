/*
 * Guards a query processor with the interceptor chain and forwards continuous and one-time queries
 * only when they are allowed.
 */
package eu.cysaria.sdk.api.j2se.intercept;

import eu.cysaria.sdk.data.CompactSparqlQueryResults;
import eu.cysaria.sdk.spi.privacy.CallerContext;
import eu.cysaria.system.communication.query.ILocalQueryProcessor;

public class InterceptableQueryProcessor extends Interceptable implements ILocalQueryProcessor {

	private final ILocalQueryProcessor processor;

	public InterceptableQueryProcessor(ILocalQueryProcessor pProcessor) {
		processor = pProcessor;
	}

	public ILocalQueryProcessor getProcessor() {
		return processor;
	}

	@Override
	public String executeContinuous(CallerContext caller, String query) {
		if(intercept("executeContinuous", new Object[] { caller, query })) {
			return processor.executeContinuous(caller, query);
		}

		// A refused continuous query gets an empty string instead of the processor's result.
		return "";
	}

	@Override
	public CompactSparqlQueryResults executeOnetime(CallerContext caller, String query) {
		if(intercept("executeOnetime", new Object[] { caller, query })) {
			return processor.executeOnetime(caller, query);
		}

		// A refused one-time query gets the shared EMPTY results, the same value
		// QueryProcessorSystem returns when execution fails.
		return CompactSparqlQueryResults.EMPTY;
	}
}
