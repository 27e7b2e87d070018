package eu.cysaria.system.query.j2se.continuous;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.ResultSet;

import eu.cysaria.data.user.Pseudonym;
import eu.cysaria.sdk.spi.privacy.CallerContext;
import eu.cysaria.sdk.spi.privacy.PrivacyManager;
import eu.cysaria.system.communication.ICommunication;
import eu.cysaria.system.communication.RemoteCallerContext;
import eu.cysaria.system.communication.query.IContQueryProcessor;
import eu.cysaria.system.query.generic.privacy.PrivacyQueryVerifier;
import eu.cysaria.system.query.generic.privacy.StaticPrivacyQueryVerifier;
import eu.cysaria.system.security.PseudonymUtils;

import info.dalmeto.base.log.Logging;
import info.dalmeto.base.system.InvocationException;
import info.dalmeto.base.system.SystemID;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pelsarix.cqels.engine.ConstructListener;
import org.pelsarix.cqels.engine.ContinuousConstruct;
import org.pelsarix.cqels.engine.ContinuousListener;
import org.pelsarix.cqels.engine.ContinuousSelect;
import org.pelsarix.cqels.engine.ExecContext;
import org.pelsarix.cqels.lang.cqels.ParserCQELS;
import org.pelsarix.cqels.util.TripleUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
* Proxy in front of the CQELS processor
*
* handles cq registration on CQELS processor such that no duplicated query registration will
* be happened for a specific set of continuous queries
*/
public class CqelsProcessorForJ2SE {

	//CQELS configuration
	ExecContext context;
	/**
	 * This is a relative directory name, resolved against the working directory. createLocation
	 * prepares it before the engine context is built on it.
	 */
	String HOME = "CQELSHOME";

	//Utilities
	ParserCQELS cQParser;
	JSONParser jsonParser;

	//Data structures
	HashMap<BigInteger, ContinuousSelect> selectMap;
	HashMap<BigInteger, ContinuousConstruct> constructMap;
	HashMap<BigInteger, String> templateMap;

	/** values: IRIs which refer to streams */
	HashMap<BigInteger, Set<String>> queryIdvsUserIRIMap;

	/** Communication layer impl. */
	ICommunication remoting;

	/** query verifier */
	PrivacyQueryVerifier<ResultSet, Triple, Node> verifier;


	/**
	 * Creates a new CQELS processor instance.
	 */
	public CqelsProcessorForJ2SE(ICommunication remoting, PrivacyManager manager) {
		this.validateParameter(remoting);
		this.validateParameter(manager);

		this.remoting = remoting;
		// Only this constructor sets a verifier. With the no-argument constructor the verifier
		// stays null and queries are registered without a privacy check.
		this.verifier = new StaticPrivacyQueryVerifier<>(manager);

		this.createLocation();
		context = new ExecContext(this.HOME, true);
		cQParser = new ParserCQELS();
		selectMap = new HashMap<BigInteger, ContinuousSelect>();
		constructMap = new HashMap<BigInteger, ContinuousConstruct>();
		templateMap = new HashMap<BigInteger, String>();
		this.queryIdvsUserIRIMap = new HashMap<BigInteger, Set<String>>();
		jsonParser = new JSONParser();
	}

	/**
	 * Creates a new CQELS processor instance.
	 */
	public CqelsProcessorForJ2SE() {
		// remoting stays null, so observer proxy resolution fails. That failure is caught in
		// initProxy, leaving the observers without a remote processor.
		this.createLocation();
		context = new ExecContext(this.HOME, true);
		cQParser = new ParserCQELS();
		selectMap = new HashMap<BigInteger, ContinuousSelect>();
		constructMap = new HashMap<BigInteger, ContinuousConstruct>();
		templateMap = new HashMap<BigInteger, String>();
		this.queryIdvsUserIRIMap = new HashMap<BigInteger, Set<String>>();
		jsonParser = new JSONParser();
	}

	/**
	 * Returns this CQELS processor's execution context.
	 * @return processor's {@link ExecContext}
	 */
	public ExecContext getContext() {
		return context;
	}

    /**
     * Ensures given parameter is not <code>null</code>. Else throws a
     * {@link NullPointerException}.
     *
     * @param obj object which is checked being != <code>null</code>
     */
    private void validateParameter(Object obj) {
        if (obj == null) {
            throw new NullPointerException("Passed parameter " + obj + " must not be NULL");
        }
    }

	private void createLocation() {
		File home = new File(HOME);
		if (!home.exists()) {
			home.mkdir();
		} else {
			// File.delete removes only an empty directory. A directory with contents stays, and
			// mkdir then leaves it unchanged.
			home.delete();
			home.mkdir();

		}
	}

	/**
	 * Loads a default graph which can afterwards used to process SPARQL
	 * queries. If specified <code>loc</code> (file) is no valid (no Turtle
	 * file) then no triples will be loaded and a message will be output with
	 * {@link Logging#log(Class, String)}.
	 *
	 * @param loc
	 *            file location (Turtle file)
	 */
	public void loadDefaultGraph(String loc) {
		if (loc != null) {
			try {
				this.context.loadDefaultDataset(loc);
			} catch (Exception e) {
				Logging.log(getClass(), "Can't load default graph from specified location");
			}
		}
	}

	/**
	 * Loads a new named graph which can afterwards used to process SPARQL
	 * queries. If specified <code>loc</code> (file) is no valid (no Turtle
	 * file) then no triples will be loaded and a message will be output with
	 * {@link Logging#log(Class, String)}.
	 *
	 * @param graphUri
	 *            graph name used within SPARQL
	 * @param loc
	 *            file location (Turtle file)
	 */
	public void loadNamedGraph(String graphUri, String loc) {
		if (graphUri != null && loc != null) {
			try {
				this.context.loadDataset(graphUri, loc);
			} catch (Exception e) {
				Logging.log(getClass(), "Can't load named graph from specified location");
			}
		}
	}

	/**
	 * The MD5 of the text in the platform default charset gives the id, so identical query text
	 * always maps to the same id and shares one engine query. Any difference, even whitespace,
	 * gives a new id.
	 */
	private BigInteger hashQuery(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] messageDigest = md.digest(str.getBytes());

			// Signum 1 makes the value non-negative, so it cannot equal the -1 returned on
			// failure.
			return new BigInteger(1, messageDigest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return BigInteger.valueOf(-1);
	}

	public String registerContinuousQuery(CallerContext callerContext, String query, String subscribeId) {
		// A denied caller gets null instead of a query id.
		if (this.verifier != null && !this.verifier.verify(callerContext, query)) {
			Logging.log(getClass(), "Continuous query not permitted for caller");
			return null;
		}

		BigInteger qId = hashQuery(query);
		Query q = new Query();
		this.cQParser.parse(q, query);

		// Queries that are neither SELECT nor CONSTRUCT get no engine registration or observer,
		// yet an id is still returned.
		if (q.isSelectType()) {
			ContinuousSelect cs = null;
			// An existing engine query for this id is reused. Every call still adds a new
			// observer, so repeated subscriptions each receive results.
			if(!this.selectMap.containsKey(qId)){
				cs = context.registerSelect(query);
			} else {
				cs = selectMap.get(qId);
			}
			SelectObserver so = new SelectObserver(this, subscribeId, qId.toString());
			if (cs != null)
				cs.register(so);
			selectMap.put(qId, cs);
		} else if (q.isConstructType()) {
			ContinuousConstruct cc = null;
			if(!this.constructMap.containsKey(qId)){
				cc = context.registerConstruct(query);
			} else {
				cc = constructMap.get(qId);
			}
			ConstructObserver co = new ConstructObserver(this, subscribeId, qId.toString());
			if (cc != null)
				cc.register(co);
			constructMap.put(qId, cc);
		}

		// Stream IRIs are recorded only when some are found. Registering the same query again
		// overwrites the entry with the same set.
		Set<String> userIRIs = this.getUserIRIs(query);
		if (!userIRIs.isEmpty()) {
			this.queryIdvsUserIRIMap.put(qId, userIRIs);
		}

		return qId.toString();
	}

	/**
	 * Pairs the n-th "STREAM" with the n-th "[" in text order and takes what lies between, without
	 * spaces or angle brackets. For example, "STREAM <s1> [RANGE 1s]" yields "s1". Matching is
	 * case-sensitive and stops when either match runs out.
	 */
	private Set<String> getUserIRIs(String query) {
		Set<String> results = new HashSet<String>();
		Pattern streamPattern = Pattern.compile("STREAM");
		Matcher streamMatcher = streamPattern.matcher(query);
		Pattern windowPattern = Pattern.compile("\\[");
		Matcher windowMatcher = windowPattern.matcher(query);
		while (streamMatcher.find() && windowMatcher.find()) {
			String middle = query.subSequence(streamMatcher.end(), windowMatcher.start()).toString();
			middle = middle.replaceAll(" ", "");
			middle = middle.replaceAll("<", "");
			middle = middle.replaceAll(">", "");
			results.add(middle);
			System.out.println(middle);
		}
		return results;
	}

	/**
	 * Registering the same template text twice yields the same id and overwrites the same entry.
	 */
	public String registerContinuousTemplate(String templateFeature) {
		BigInteger tlId = hashQuery(templateFeature);
		templateMap.put(tlId, templateFeature);
		return tlId.toString();
	}

	public String registerTokenValues(CallerContext callerContext, String tokensMap, String templateId,
			String subscriberId) {
		// just reuse previous select/construct Map

		String queryTemplate = templateMap.get(new BigInteger(templateId));
		if (queryTemplate == null) {
			Logging.log("ERROR", "cant find submitted query template with provided id");
			return null;
		}

		try {
			JSONObject object = (JSONObject) jsonParser.parse(tokensMap);
			for (Object token : object.keySet()) {
				// Each key is replaced as plain text wherever it occurs, one key after another in
				// JSON key order. For example, {"?u":"<a>"} turns every "?u" into "<a>". A
				// non-string value raises ClassCastException, which is caught below and yields
				// null.
				queryTemplate = queryTemplate.replace((String) token, (String) object.get(token));
			}
		} catch (Exception e) {
			Logging.log("ERROR: " + CqelsProcessorForJ2SE.class.toString(), e.toString());
			return null;
		}

		// The substituted text goes through normal registration, so it is verified and shares
		// engine queries like any other query.
		return registerContinuousQuery(callerContext, queryTemplate, subscriberId);
	}

	/**
	 * The input is a graph name, a space, then the triple text, e.g. "g s p o".
	 */
	public void stream(String gspo) {
		// Graph Subject Predicate Object
		String[] stNodes = gspo.split(" ");

		// Items are dropped for streams that no registered query listens to.
		if (this.requestStreaming(stNodes[0]).equals(Boolean.FALSE.toString())){
			Logging.log(getClass(), "No interest");
			return;
		}

		try {
			int firstBlankIdx = gspo.indexOf(" ");
			// Everything after the first space is parsed as one triple.
			String tripleString = gspo.substring(firstBlankIdx + 1);
			Triple triple = TripleUtils.pasreOne(tripleString);
			this.context.engine().send(Node.createURI(stNodes[0]), triple);
		} catch (Exception e) {
			// When parsing fails, the four space-separated tokens are sent as URIs. Fewer than
			// four tokens throw ArrayIndexOutOfBoundsException from here.
			this.context.engine().send(Node.createURI(stNodes[0]), Node.createURI(stNodes[1]), Node.createURI(stNodes[2]), Node.createURI(stNodes[3]));
		}
	}

    public void unregisterContinuousQuery(CallerContext callerContext, String queryId) {

    	// Local callers map to the SYSTEM pseudonym. A non-local context must be a
    	// RemoteCallerContext, otherwise the cast throws.
    	SystemID caller = callerContext.isLocal() ? SystemID.SYSTEM : ((RemoteCallerContext) callerContext).getSystem();
    	Pseudonym user = PseudonymUtils.fromSystemID(caller);

    	// SELECT queries are checked first. A non-numeric id throws NumberFormatException.
    	if (selectMap.get(new BigInteger(queryId)) != null) {
			ArrayList<ContinuousListener> listeners = selectMap.get(new BigInteger(queryId)).getListeners();
    		for (ContinuousListener cl : listeners) {
    			// The cast relies on every listener of a select query being a SelectObserver added
    			// by registerContinuousQuery.
    			SelectObserver so = (SelectObserver) cl;
    			if (so.isWorkingFor(user)) {
    				so.stopUpdating();
    			}
    		}
    		// Streams are released only when every observer of the query is stopped. The engine
    		// query and map entries remain either way.
    		boolean allStopped = true;
    		for (ContinuousListener cl : listeners) {
    			SelectObserver so = (SelectObserver) cl;
    			if (!so.isStopped()) {
    				allStopped = false;
    				break;
    			}
    		}
    		if (allStopped) {
    			Set<String> userIRIs = this.queryIdvsUserIRIMap.get(new BigInteger(queryId));
    			if (userIRIs != null) {
    				for (String userIRI : userIRIs) {
    					this.stopStreaming(userIRI);
    				}
    			}
    		}
    	} else if (constructMap.get(new BigInteger(queryId)) != null) {
			// The cast relies on every listener of a construct query being a ConstructObserver.
			ArrayList<ConstructListener> listeners = constructMap.get(new BigInteger(queryId)).getListeners();
    		for (ConstructListener cl : listeners) {
    			ConstructObserver co = (ConstructObserver) cl;
    			if (co.isWorkingFor(user)) {
    				co.stopUpdating();
    			}
    		}
    		boolean allStopped = true;
    		for (ConstructListener cl : listeners) {
    			ConstructObserver co = (ConstructObserver) cl;
    			if (!co.isStopped()) {
    				allStopped = false;
    				break;
    			}
    		}
    		if (allStopped) {
    			Set<String> userIRIs = this.queryIdvsUserIRIMap.get(new BigInteger(queryId));
    			if (userIRIs != null) {
    				for (String userIRI : userIRIs) {
    					this.stopStreaming(userIRI);
    				}
    			}
    		}
    	}
    }

	public void stopStreaming(String userIRI) {
		// stopping a stream is not implemented
	}

	/**
	 * The result is the string "true" or "false", which stream compares against
	 * Boolean.FALSE.toString().
	 */
	public String requestStreaming(String givenStreamId) {
		Iterator<Set<String>> streamIdsItr = this.queryIdvsUserIRIMap.values().iterator();
		while (streamIdsItr.hasNext()) {
			Set<String> streamIds = streamIdsItr.next();
			for (String streamId : streamIds) {
				if (streamId.equals(givenStreamId)) {
					return Boolean.TRUE.toString();
				}
			}
		}

		return Boolean.FALSE.toString();
	}

	/**
     * Resolves all currently available {@link IContQueryProcessor}s for
     * {@code pseudonym}, returns latest entry and in case of an exception
     * throws a {@link InvocationException}.
     *
     * @param pseudonym endpoint identifier in form of a pseudonym for which
     *      a connection is established.
     * @return latest available {@link IContQueryProcessor} instance.
     * @throws InvocationException in case the connection can't be established.
     */
    public IContQueryProcessor resolveContQueryProcessor(Pseudonym pseudonym)
                                                     throws InvocationException {
        List<IContQueryProcessor> remoteProcessors = this.remoting
                                                         .lookupContQueryProcessor(pseudonym);

        // An empty list and a null last entry are both treated as unresolvable.
        if ( (remoteProcessors.isEmpty()) ||
             (remoteProcessors.get(remoteProcessors.size() - 1) == null) ) {
            throw new InvocationException("Could not resolve remote query processor for" +
                                          " pseudonym:" + pseudonym.asString() + ")");
        }

        // last index will always serve the latest/currently available remote processor endpoint
        return remoteProcessors.get(remoteProcessors.size() - 1);
    }
}
