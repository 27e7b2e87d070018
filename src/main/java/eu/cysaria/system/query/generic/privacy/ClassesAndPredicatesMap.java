/*
 * Keeps a many-to-many index from RDF predicate IRIs to the class IRIs whose presence they imply,
 * and answers which classes a set of predicates points to, either as the union or as the
 * intersection of their class sets. Entries go in only through putClass, which updates both the
 * class set and the predicate index; the two derive methods only read the index and return new
 * sorted sets. Maps are built in code (cysariaOnt, buildWithOntologyData), read from properties
 * files on the classpath next to this class, or converted to and from Properties, where each key
 * is a predicate and each value a comma-joined list of classes. CYSARIA is one instance built when
 * the class initializes and shared by every caller.
 */
package eu.cysaria.system.query.generic.privacy;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class ClassesAndPredicatesMap implements ClassFromPredicatesDerivator {
	/**
	 * Derived from the class name, e.g.
	 * "eu.cysaria.system.query.generic.privacy.ClassesAndPredicatesMap" becomes
	 * "eu/cysaria/system/query/generic/privacy/subjectMap.properties", a classpath resource path
	 * next to this class.
	 */
	public static final String SUBJECT_MAP_PROPERTIES = ClassesAndPredicatesMap.class.getCanonicalName()
			.replace(".", "/")
			.replaceFirst(ClassesAndPredicatesMap.class.getSimpleName(), "subjectMap.properties");
	/**
	 * Same derivation as SUBJECT_MAP_PROPERTIES but ending in objectMap.properties;
	 * loadObjectMapFromProperties reads it.
	 */
	public static final String OBJECT_MAP_PROPERTIES = ClassesAndPredicatesMap.class.getCanonicalName()
			.replace(".", "/")
			.replaceFirst(ClassesAndPredicatesMap.class.getSimpleName(), "objectMap.properties");

	/**
	 * Every class passed to putClass, sorted and without duplicates.
	 */
	protected final Set<String> classes = new TreeSet<String>();
	/**
	 * Inverse index from predicate to the classes it implies; the TreeMap keeps predicates sorted,
	 * so toProperties emits them in order, and each value set is never empty because a set is
	 * created only when a class is about to be added to it.
	 */
	protected final Map<String, Set<String>> predicates = new TreeMap<String, Set<String>>();

	/**
	 * Fluent method to add a class to this map, by providing the classe name and the predicates list (of strings) that imply that class's presence in the data.
	 * @param klass
	 * @param predicates
	 * @return this map
	 */
	public ClassesAndPredicatesMap putClass(final String klass, final String... predicates) {
		// Wraps the varargs in a list so both overloads share one validation and insertion path.
		return putClass(klass, Arrays.asList(predicates));
	}

	public ClassesAndPredicatesMap putClass(final String klass, final Collection<String> predicates) {
		// The class name is checked before anything is stored.
		Utilities.validateEmptyStringOrNull(klass, "klass MUST not be empty or null");
		Utilities.validatePresence(predicates, "predicates list");

		// The class is recorded before its predicates are checked, so if a later predicate fails
		// validation and aborts the call, the class and any predicates already handled stay in the
		// map.
		classes.add(klass);
		for (final String predicate : predicates) {
			Utilities.validateEmptyStringOrNull(predicate, "a predicate MUST not be empty or null");
			// The set for a predicate is created on first use.
			if (!this.predicates.containsKey(predicate))
				this.predicates.put(predicate, new TreeSet<String>());
			// A predicate can imply several classes: in cysariaOnt, ont/location ends up mapped to
			// Activity, Place and User. Adding a class a predicate already has changes nothing,
			// since the value is a set.
			this.predicates.get(predicate).add(klass);
		}

		// Returning this lets calls be chained.
		return this;
	}

	/**
	 *
	 * @param predicates
	 * @return the classes that intersect every predicate's set
	 * @see eu.cysaria.system.query.generic.privacy.ClassFromPredicatesDerivator#deriveClassesByIntersecting(java.util.Set)
	 */
	@Override
	public Set<String> deriveClassesByIntersecting(final Set<String> predicates) {
		Utilities.validatePresence(predicates, "predicates list");

		// A new TreeSet, so narrowing it with retainAll below never touches the index's own sets.
		final Set<String> result = new TreeSet<String>();
		// Predicates missing from the index are skipped rather than treated as empty, so they do
		// not force an empty result. Example with CYSARIA and {ont/location, ont/default}:
		// location gives {Activity, Place, User}, default gives {Activity, PastActivities, User},
		// and the result is {Activity, User}, whatever the iteration order.
		for (final String predicate : predicates)
			if (!this.predicates.containsKey(predicate))
				continue;
			else if (result.size() == 0)
				result.addAll(this.predicates.get(predicate));
			else {
				result.retainAll(this.predicates.get(predicate));
				// Stopping here is needed: without it the next known predicate would take the
				// size-zero branch above and refill the result, turning an empty intersection into
				// a non-empty answer.
				if (result.size() == 0)
					break;
			}
		// Empty when no predicate is known or when the known ones share no class.
		return result;
	}

	/**
	 *
	 * @param predicates
	 * @return all the classes that map each predicate (i.e., the union of the classes implied by the predicates; any individual predicate results in a sub set of this outcome).
	 * @see eu.cysaria.system.query.generic.privacy.ClassFromPredicatesDerivator#deriveClasses(java.util.Set)
	 */
	@Override
	public Set<String> deriveClasses(final Set<String> predicates) {
		Utilities.validatePresence(predicates, "predicates list");
		// Sorted copy; the index's sets are only read.
		final Set<String> result = new TreeSet<String>();
		// Unknown predicates add nothing. Example with CYSARIA and {ont/busLine, ont/route}:
		// busLine gives {Bus, BusLine}, route gives {BusLine}, so the union is {Bus, BusLine}.
		for (final String predicate : predicates)
			if (this.predicates.containsKey(predicate))
				result.addAll(this.predicates.get(predicate));

		return result;
	}

	/**
	 * Creates a {@link Properties} object with this map's classes and predicates (properties as the predicates; values as comma-separated strings with the classes).
	 * See {@link #buildFromProperties(Properties)} for the reverse operation.
	 * @return the {@link Properties} object
	 */
	public Properties toProperties() {
		final Properties ps = new Properties();
		for (final Map.Entry<String, Set<String>> entry : predicates.entrySet()) {
			final String joinedClasses = Arrays.toString(entry.getValue().toArray(new String[0]))
					.replace(", ", ",")
					.replaceAll("[\\[\\]]", "");
			// Only the predicate index is written, so a class recorded with no predicate does not
			// survive a round trip through Properties.
			ps.put(entry.getKey(), joinedClasses);
		}
		return ps;
	}

	/**
	 * Loads the Subject-based map from its properties file.
	 *
	 * @return this map's instance with the data from the properties file.
	 */
	public static ClassesAndPredicatesMap loadSubjectMapFromProperties() {

		// Resolved through the thread's context class loader, not this class's own loader.
		return loadFromResource(SUBJECT_MAP_PROPERTIES);
	}

	/**
	 * Loads the Object-based map from its properties file.
	 *
	 * @return this map's instance with the data from the properties file.
	 */
	public static ClassesAndPredicatesMap loadObjectMapFromProperties() {

		// Same loading path as the subject map, with the object map's resource name.
		return loadFromResource(OBJECT_MAP_PROPERTIES);
	}

	private static ClassesAndPredicatesMap loadFromResource(final String path) {
		// getResourceAsStream returns null when the resource is not found; that null is passed on
		// to load below.
		final InputStream input = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
		final Properties ps = new Properties();
		try {
			ps.load(input);
		} catch (final RuntimeException e) {
			// a missing resource yields an empty map
		} catch (final IOException e) {
			// A read failure is rethrown unchecked, so callers of the load methods need no throws
			// clause.
			throw new RuntimeException(e);
		} finally {
			// Skipped when the resource was not found.
			if (input != null) {
				try {
					// Closed in finally, so the stream is released whether loading succeeded,
					// failed or was skipped.
					input.close();
				} catch (final IOException e) {
					// nothing is left to read from it
				}
			}
		}

		// Built from the possibly empty Properties, so a missing resource still returns a usable,
		// empty map.
		return buildFromProperties(ps);
	}

	/**
	 * Builds a map from a given set of properties.
	 *
	 * @param ps
	 *            the properties object.
	 *
	 * @return a newly built map.
	 */
	public static ClassesAndPredicatesMap buildFromProperties(final Properties ps) {
		// A new instance each call; the given Properties is only read.
		final ClassesAndPredicatesMap instance = new ClassesAndPredicatesMap();
		// Keys and values are cast to String, so a Properties holding other types fails with
		// ClassCastException.
		for (final Map.Entry<Object, Object> entry : ps.entrySet()) {
			// Reverse of toProperties: "A,B" splits into A and B. Values are not trimmed, so "A,
			// B" would register " B" with a leading space as a class.
			for (final String klass : ((String) entry.getValue()).split(",")) {
				// One putClass call per class and predicate pair; a class listed under several
				// keys collects all of them as predicates.
				instance.putClass(klass, (String) entry.getKey());
			}
		}
		return instance;
	}
	
	/**
	 * Built once during class initialization and shared by every caller, so putClass on it changes
	 * it for all of them; cysariaOnt returns a separate new map on each call.
	 */
	public static ClassesAndPredicatesMap CYSARIA = cysariaOnt();
	public static ClassesAndPredicatesMap cysariaOnt() {
	
		// Fresh map per call, independent of CYSARIA after it has been built.
		ClassesAndPredicatesMap instance = new ClassesAndPredicatesMap();
		
		// Several classes, Activity among them, list their own IRI as a predicate, so a query
		// using that IRI as a predicate implies the class.
		instance.putClass("http://www.cysaria-ict.eu/ont/Activity", "http://www.cysaria-ict.eu/ont/Activity");
		instance.putClass("http://www.cysaria-ict.eu/ont/Activity", "http://www.cysaria-ict.eu/ont/act");
		instance.putClass("http://www.cysaria-ict.eu/ont/Activity", "http://www.cysaria-ict.eu/ont/location");
		// Keys are compared exactly, so ont/startlocation and ont/endlocation here are different
		// predicates from ont/startLocation and ont/endLocation under Place and Step.
		instance.putClass("http://www.cysaria-ict.eu/ont/Activity", "http://www.cysaria-ict.eu/ont/startlocation");
		instance.putClass("http://www.cysaria-ict.eu/ont/Activity", "http://www.cysaria-ict.eu/ont/endlocation");
		// ont/current and ont/default are also listed under PastActivities and User, so the union
		// for them spans three classes.
		instance.putClass("http://www.cysaria-ict.eu/ont/Activity", "http://www.cysaria-ict.eu/ont/current");
		instance.putClass("http://www.cysaria-ict.eu/ont/Activity", "http://www.cysaria-ict.eu/ont/default");
		instance.putClass("http://www.cysaria-ict.eu/ont/Activity", "http://www.w3.org/ns/prov#wasAssociatedWith");
		instance.putClass("http://www.cysaria-ict.eu/ont/Activity", "http://www.w3.org/ns/prov#startedAtTime");
		instance.putClass("http://www.cysaria-ict.eu/ont/Activity", "http://www.w3.org/ns/prov#endedAtTime");
		instance.putClass("http://www.cysaria-ict.eu/ont/Bus", "http://www.cysaria-ict.eu/ont/Bus");
		instance.putClass("http://www.cysaria-ict.eu/ont/Bus", "http://www.cysaria-ict.eu/ont/busLine");
		instance.putClass("http://www.cysaria-ict.eu/ont/Bus", "http://www.cysaria-ict.eu/ont/busUser");
		instance.putClass("http://www.cysaria-ict.eu/ont/Bus", "http://www.cysaria-ict.eu/ont/status");
		instance.putClass("http://www.cysaria-ict.eu/ont/Bus", "http://www.cysaria-ict.eu/ont/fare");
		instance.putClass("http://www.cysaria-ict.eu/ont/Bus", "http://purl.org/vso/ns#payload");
		instance.putClass("http://www.cysaria-ict.eu/ont/Bus", "http://purl.org/vso/ns#seatingCapacity");
		instance.putClass("http://www.cysaria-ict.eu/ont/Bus", "http://www.w3.org/ns/prov#performs");
		instance.putClass("http://www.cysaria-ict.eu/ont/Bus", "http://www.w3.org/ns/prov#servicesBus");
		instance.putClass("http://www.cysaria-ict.eu/ont/BusLine", "http://www.cysaria-ict.eu/ont/BusLine");
		instance.putClass("http://www.cysaria-ict.eu/ont/BusLine", "http://www.cysaria-ict.eu/ont/busLine");
		instance.putClass("http://www.cysaria-ict.eu/ont/BusLine", "http://www.cysaria-ict.eu/ont/route");
		instance.putClass("http://www.cysaria-ict.eu/ont/BusStatus", "http://www.cysaria-ict.eu/ont/BusStatus");
		instance.putClass("http://www.cysaria-ict.eu/ont/CellReading", "http://www.cysaria-ict.eu/ont/CellReading");
		instance.putClass("http://www.cysaria-ict.eu/ont/CellReading", "http://www.cysaria-ict.eu/ont/cellLocation");
		instance.putClass("http://www.cysaria-ict.eu/ont/Jogging", "http://www.cysaria-ict.eu/ont/Jogging");
		instance.putClass("http://www.cysaria-ict.eu/ont/Jogging", "http://www.cysaria-ict.eu/ont/path");
		instance.putClass("http://www.cysaria-ict.eu/ont/Jogging", "http://www.cysaria-ict.eu/ont/runWith");
		instance.putClass("http://www.cysaria-ict.eu/ont/Jogging", "http://www.cysaria-ict.eu/ont/distance");
		instance.putClass("http://www.cysaria-ict.eu/ont/Journey", "http://www.cysaria-ict.eu/ont/Journey");
		instance.putClass("http://www.cysaria-ict.eu/ont/Journey", "http://www.cysaria-ict.eu/ont/summary");
		instance.putClass("http://www.cysaria-ict.eu/ont/Journey", "http://www.cysaria-ict.eu/ont/direction");
		instance.putClass("http://www.cysaria-ict.eu/ont/Journey", "http://www.cysaria-ict.eu/ont/name");
		instance.putClass("http://www.cysaria-ict.eu/ont/Journey", "http://www.cysaria-ict.eu/ont/orderedSteps");
		instance.putClass("http://www.cysaria-ict.eu/ont/Journey", "http://www.cysaria-ict.eu/ont/singleStep");
		instance.putClass("http://www.cysaria-ict.eu/ont/Journey", "http://www.cysaria-ict.eu/ont/compactStep");
		instance.putClass("http://www.cysaria-ict.eu/ont/PastActivities", "http://www.cysaria-ict.eu/ont/PastActivities");
		instance.putClass("http://www.cysaria-ict.eu/ont/PastActivities", "http://www.cysaria-ict.eu/ont/default");
		instance.putClass("http://www.cysaria-ict.eu/ont/PastActivities", "http://www.cysaria-ict.eu/ont/current");
		instance.putClass("http://www.cysaria-ict.eu/ont/PastActivities", "http://www.cysaria-ict.eu/ont/act");
		// Place is implied mostly by spitfire and geo predicates, plus a few ont ones it shares
		// with other classes.
		instance.putClass("http://www.cysaria-ict.eu/ont/Place", "http://spitfire-project.eu/ontology/ns/nearby");
		instance.putClass("http://www.cysaria-ict.eu/ont/Place", "http://spitfire-project.eu/ontology/ns/over");
		instance.putClass("http://www.cysaria-ict.eu/ont/Place", "http://spitfire-project.eu/ontology/ns/under");
		instance.putClass("http://www.cysaria-ict.eu/ont/Place", "http://spitfire-project.eu/ontology/ns/containedIn");
		instance.putClass("http://www.cysaria-ict.eu/ont/Place", "http://spitfire-project.eu/ontology/ns/contains");
		instance.putClass("http://www.cysaria-ict.eu/ont/Place", "http://spitfire-project.eu/ontology/ns/Place");
		instance.putClass("http://www.cysaria-ict.eu/ont/Place", "http://www.cysaria-ict.eu/ont/hasWeather");
		instance.putClass("http://www.cysaria-ict.eu/ont/Place", "http://www.cysaria-ict.eu/ont/cellLocation");
		instance.putClass("http://www.cysaria-ict.eu/ont/Place", "http://www.cysaria-ict.eu/ont/noiseLevel");
		instance.putClass("http://www.cysaria-ict.eu/ont/Place", "http://www.cysaria-ict.eu/ont/co2Level");
		instance.putClass("http://www.cysaria-ict.eu/ont/Place", "http://www.cysaria-ict.eu/ont/location");
		instance.putClass("http://www.cysaria-ict.eu/ont/Place", "http://www.cysaria-ict.eu/ont/startLocation");
		instance.putClass("http://www.cysaria-ict.eu/ont/Place", "http://www.cysaria-ict.eu/ont/endLocation");
		instance.putClass("http://www.cysaria-ict.eu/ont/Place", "http://www.w3.org/2003/01/geo/wgs84_pos#lat");
		instance.putClass("http://www.cysaria-ict.eu/ont/Place", "http://www.w3.org/2003/01/geo/wgs84_pos#long");
		instance.putClass("http://www.cysaria-ict.eu/ont/Place", "http://www.w3.org/2003/01/geo/wgs84_pos#alt");
		instance.putClass("http://www.cysaria-ict.eu/ont/Profile", "http://www.cysaria-ict.eu/ont/Profile");
		instance.putClass("http://www.cysaria-ict.eu/ont/Profile", "http://www.cysaria-ict.eu/ont/hasType");
		instance.putClass("http://www.cysaria-ict.eu/ont/Profile", "http://www.cysaria-ict.eu/ont/hasSharedKey");
		instance.putClass("http://www.cysaria-ict.eu/ont/Profile", "http://www.cysaria-ict.eu/ont/hasCertificate");
		// Repeats the entry above; the set leaves it stored once.
		instance.putClass("http://www.cysaria-ict.eu/ont/Profile", "http://www.cysaria-ict.eu/ont/hasCertificate");
		instance.putClass("http://www.cysaria-ict.eu/ont/Shopping", "http://www.cysaria-ict.eu/ont/Shopping");
		instance.putClass("http://www.cysaria-ict.eu/ont/Shopping", "http://www.cysaria-ict.eu/ont/visited");
		instance.putClass("http://www.cysaria-ict.eu/ont/Shopping", "http://www.cysaria-ict.eu/ont/bought");
		instance.putClass("http://www.cysaria-ict.eu/ont/Step", "http://www.cysaria-ict.eu/ont/Step");
		instance.putClass("http://www.cysaria-ict.eu/ont/Step", "http://www.cysaria-ict.eu/ont/startLocation");
		instance.putClass("http://www.cysaria-ict.eu/ont/Step", "http://www.cysaria-ict.eu/ont/endLocation");
		instance.putClass("http://www.cysaria-ict.eu/ont/Step", "http://www.cysaria-ict.eu/ont/travelMode");
		instance.putClass("http://www.cysaria-ict.eu/ont/Step", "http://www.cysaria-ict.eu/ont/distance");
		instance.putClass("http://www.cysaria-ict.eu/ont/Step", "http://www.cysaria-ict.eu/ont/instructions");
		instance.putClass("http://www.cysaria-ict.eu/ont/Step", "http://www.cysaria-ict.eu/ont/polyLine");
		instance.putClass("http://www.cysaria-ict.eu/ont/Step", "http://www.cysaria-ict.eu/ont/scheduleArrival");
		instance.putClass("http://www.cysaria-ict.eu/ont/Step", "http://www.cysaria-ict.eu/ont/scheduleDeparture");
		instance.putClass("http://www.cysaria-ict.eu/ont/Step", "http://www.cysaria-ict.eu/ont/estimatedArrival");
		instance.putClass("http://www.cysaria-ict.eu/ont/Step", "http://www.cysaria-ict.eu/ont/duration");
		instance.putClass("http://www.cysaria-ict.eu/ont/Step", "http://purl.org/ontology/olo/core#item");
		instance.putClass("http://www.cysaria-ict.eu/ont/TravelMode", "http://www.cysaria-ict.eu/ont/TravelMode");
		instance.putClass("http://www.cysaria-ict.eu/ont/TravelMode", "http://www.cysaria-ict.eu/ont/travelMode");
		// User is implied only by foaf and ont predicates; its own IRI is not among them.
		instance.putClass("http://www.cysaria-ict.eu/ont/User", "http://xmlns.com/foaf/0.1/knows");
		instance.putClass("http://www.cysaria-ict.eu/ont/User", "http://xmlns.com/foaf/0.1/name");
		instance.putClass("http://www.cysaria-ict.eu/ont/User", "http://xmlns.com/foaf/0.1/nick");
		instance.putClass("http://www.cysaria-ict.eu/ont/User", "http://xmlns.com/foaf/0.1/mbox");
		instance.putClass("http://www.cysaria-ict.eu/ont/User", "http://xmlns.com/foaf/0.1/phone");
		instance.putClass("http://www.cysaria-ict.eu/ont/User", "http://www.cysaria-ict.eu/ont/location");
		instance.putClass("http://www.cysaria-ict.eu/ont/User", "http://www.cysaria-ict.eu/ont/hasProfile");
		instance.putClass("http://www.cysaria-ict.eu/ont/User", "http://www.cysaria-ict.eu/ont/hasVoiceTag");
		instance.putClass("http://www.cysaria-ict.eu/ont/User", "http://www.cysaria-ict.eu/ont/voicetaglocation");
		instance.putClass("http://www.cysaria-ict.eu/ont/User", "http://www.cysaria-ict.eu/ont/default");
		instance.putClass("http://www.cysaria-ict.eu/ont/User", "http://www.cysaria-ict.eu/ont/current");
		instance.putClass("http://www.cysaria-ict.eu/ont/User", "http://www.cysaria-ict.eu/ont/next");
		instance.putClass("http://www.cysaria-ict.eu/ont/User", "http://www.cysaria-ict.eu/ont/busUser");
		instance.putClass("http://www.cysaria-ict.eu/ont/User", "http://www.cysaria-ict.eu/ont/user");
		instance.putClass("http://www.cysaria-ict.eu/ont/User", "http://www.cysaria-ict.eu/ont/pastActs");
		instance.putClass("http://www.cysaria-ict.eu/ont/VoiceTag", "http://www.cysaria-ict.eu/ont/hasVoicePrints");
		instance.putClass("http://www.cysaria-ict.eu/ont/VoiceTag", "http://www.cysaria-ict.eu/ont/voicetaglocation");
		instance.putClass("http://www.cysaria-ict.eu/ont/VoiceTag", "http://www.cysaria-ict.eu/ont/hasVoiceTag");
		// Walk is implied only by its own IRI.
		instance.putClass("http://www.cysaria-ict.eu/ont/Walk", "http://www.cysaria-ict.eu/ont/Walk");
		instance.putClass("http://www.cysaria-ict.eu/ont/Weather", "http://www.cysaria-ict.eu/ont/Weather");
		instance.putClass("http://www.cysaria-ict.eu/ont/Weather", "http://www.cysaria-ict.eu/ont/currentWeather");
		instance.putClass("http://www.cysaria-ict.eu/ont/Weather", "http://www.cysaria-ict.eu/ont/predictedWeather");
		instance.putClass("http://www.cysaria-ict.eu/ont/BusRide", "http://www.cysaria-ict.eu/ont/BusRide");
		instance.putClass("http://www.cysaria-ict.eu/ont/BusRide", "http://www.cysaria-ict.eu/ont/serviceBus");
		
		// Each class appears in classes once, however many predicate calls named it.
		return instance;
	}
	/**
	 * Creates a new map with data from the ontologies (of the project).
	 *
	 * @return a newly built map.
	 */
	public static ClassesAndPredicatesMap buildWithOntologyData() {
		// This map is independent of CYSARIA; entries here are not merged with cysariaOnt().
		final ClassesAndPredicatesMap instance = new ClassesAndPredicatesMap();


		// Entries are listed in no particular order; putClass accepts them in any order, and the
		// sets sort them.
		instance.putClass("http://www.cysaria-ict.eu/ont/User", "http://www.cysaria-ict.eu/ont/default");
		instance.putClass("http://spitfire-project.eu/ontology/ns/context-types#Status", "http://spitfire-project.eu/ontology/ns/mood");
		// Together with the ont/Place entry below, spitfire over maps to both the spitfire Place
		// and the ont/Place class.
		instance.putClass("http://spitfire-project.eu/ontology/ns/Place", "http://spitfire-project.eu/ontology/ns/over");
		instance.putClass("http://www.cysaria-ict.eu/ont/BusRide", "http://www.cysaria-ict.eu/ont/hopOffTime");
		instance.putClass("http://www.cysaria-ict.eu/ont/BusRide", "http://www.cysaria-ict.eu/ont/direction");
		instance.putClass("http://www.cysaria-ict.eu/ont/Place", "http://www.cysaria-ict.eu/ont/noiseLevel");
		instance.putClass("http://www.cysaria-ict.eu/ont/PastActivities", "http://www.cysaria-ict.eu/ont/act");
		instance.putClass("http://vocab.org/transit/terms/Route", "http://vocab.org/transit/terms/textColor");
		instance.putClass("http://spitfire-project.eu/ontology/ns/Energy", "http://spitfire-project.eu/ontology/ns/energyUsedIn");
		instance.putClass("http://www.cysaria-ict.eu/ont/User", "http://www.cysaria-ict.eu/ont/reducedAudio");
		instance.putClass("http://www.cysaria-ict.eu/ont/CellReading", "http://www.cysaria-ict.eu/ont/cellLocation");
		instance.putClass("http://www.cysaria-ict.eu/ont/User", "http://www.cysaria-ict.eu/ont/personalinfo");
		instance.putClass("http://www.cysaria-ict.eu/ont/Place", "http://spitfire-project.eu/ontology/ns/over");
		instance.putClass("http://www.cysaria-ict.eu/ont/Activity", "http://spitfire-project.eu/ontology/ns/sensedBy");
		// sensedBy implies both Activity and BusRide, so an intersection that includes it only
		// keeps those classes.
		instance.putClass("http://www.cysaria-ict.eu/ont/BusRide", "http://spitfire-project.eu/ontology/ns/sensedBy");
		instance.putClass("http://www.cysaria-ict.eu/ont/CellReading", "http://spitfire-project.eu/ontology/ns/sensed");
		instance.putClass("http://www.cysaria-ict.eu/ont/Place", "http://spitfire-project.eu/ontology/ns/nearby");
		instance.putClass("http://www.cysaria-ict.eu/ont/CellReading", "http://spitfire-project.eu/ontology/ns/value");
		instance.putClass("http://www.cysaria-ict.eu/ont/CellReading", "http://spitfire-project.eu/ontology/ns/outOf");
		instance.putClass("http://www.cysaria-ict.eu/ont/EstimatedSchedule", "http://www.cysaria-ict.eu/ont/scheduleEnd");
		instance.putClass("http://www.cysaria-ict.eu/ont/Place", "http://spitfire-project.eu/ontology/ns/under");


		// Contains only the entries listed above.
		return instance;
	}
}
