package eu.cysaria.sdk.entity;

import eu.cysaria.sdk.data.DataStorage;
import eu.cysaria.sdk.data.SparqlQueryResults;
import eu.cysaria.sdk.data.SparqlQuerySolution;
import eu.cysaria.sdk.data.TripleFactory;
import eu.cysaria.sdk.entity.iri.RandomIriGenerator;
import eu.cysaria.sdk.entity.model.Entity;
import eu.cysaria.sdk.entity.model.IriGenerator;

import info.dalmeto.base.log.Logging;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps annotated entities to triples of a {@link DataStorage} and back, synchronously.
 * <p>
 * An entity is stored as <code>&lt;iri&gt; rdf:type &lt;ontology class&gt;</code> plus one triple
 * per value of each non-null field marked with
 * {@link eu.cysaria.sdk.entity.model.PredicateClass}: literals for primitive values (booleans as
 * "true"/"false"), IRIs for entities. Fields marked with
 * {@link eu.cysaria.sdk.entity.model.Relation} are written by the other side. When reading,
 * literal fields are always loaded, relations only along the fetch paths named (e.g.
 * "permissions.context"); unknown names are ignored and relations not fetched stay null.
 * 
 * @param <T> the triple type of the backing storage (nominal only)
 * @param <N> the node type of the backing storage (nominal only)
 */
public class SyncEntityManager<T, N>
{
	private static final String RDF_TYPE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type";

	private static final IIriGenerator DEFAULT_GENERATOR = new RandomIriGenerator();

	private final DataStorage<?, ?> storage;

	/**
	 * Creates an entity manager on a storage.
	 * 
	 * @param storage the storage that holds the triples
	 */
	public SyncEntityManager( DataStorage<?, ?> storage )
	{
		this.storage = storage;
	}

	/**
	 * Stores new entities. An entity without an IRI is given one by the generator of its class
	 * (see {@link IriGenerator}), which is written back into it. Related entities are not stored
	 * with it; they must have an IRI already.
	 * 
	 * @param entities the entities
	 */
	@SafeVarargs
	public final <E extends Entity> void persist( E... entities )
	{
		List<Statement> add = new ArrayList<Statement>();
		for( E e : entities )
		{
			// The IRI is written into the entity before statementsOf runs, which needs it as
			// subject.
			if( e.getIri() == null ) {
				setIri( e, generator( e.getClass() ).generateIri( e ) );
			}
			add.addAll( statementsOf( e ) );
		}
		// One write for all entities; an empty argument list writes nothing.
		write( storage, add, true );
	}

	/**
	 * Writes the state of a stored entity. A literal field set to null loses its triples; a
	 * relation field that is null (e.g. not fetched) is left as stored, a non-null one is replaced.
	 * 
	 * @param entity the entity, which must have an IRI
	 */
	public <E extends Entity> void merge( E entity )
	{
		String iri = iriOf( entity );
		List<Statement> current = read( iri );
		List<Statement> desired = statementsOf( entity );

		Set<String> managed = new HashSet<String>();
		try
		{
			for( EntityField ef : EntityReflection.loadEntityFields( entity.getClass() ) )
			{
				// The predicates merge may rewrite: every literal field, but an entity field only
				// when non-null. rdf:type and the predicates of reverse fields never enter this
				// set, so their triples are never removed.
				if( !ef.reverse && ( ef.isPrimitive || ef.field.get( entity ) != null ) ) {
					managed.add( ef.predicate );
				}
			}
		}
		catch( IllegalAccessException e )
		{
			throw new EntityException( "Cannot read " + iri, e );
		}

		Set<String> currentKeys = new HashSet<String>();
		for( Statement s : current ) {
			// Keys leave out the subject, since every statement here has the entity's IRI as
			// subject.
			currentKeys.add( s.key() );
		}
		Set<String> desiredKeys = new HashSet<String>();
		for( Statement s : desired ) {
			desiredKeys.add( s.key() );
		}

		List<Statement> remove = new ArrayList<Statement>();
		for( Statement s : current )
		{
			// Only triples of managed predicates that the entity no longer states are removed;
			// triples of any other predicate stay.
			if( managed.contains( s.predicate ) && !desiredKeys.contains( s.key() ) ) {
				remove.add( s );
			}
		}
		List<Statement> add = new ArrayList<Statement>();
		for( Statement s : desired )
		{
			// Triples already stored are not written again.
			if( !currentKeys.contains( s.key() ) ) {
				add.add( s );
			}
		}
		// No key is both removed and added, since removed keys are stored but not desired and
		// added keys are desired but not stored, so the order of the two writes does not change
		// the result.
		write( storage, remove, false );
		write( storage, add, true );
	}

	/**
	 * Deletes the triples of a stored entity (those with its IRI as subject).
	 * 
	 * @param entity the entity, which must have an IRI
	 */
	public <E extends Entity> void remove( E entity )
	{
		// Only triples with the entity as subject go; triples naming it as object stay.
		write( storage, read( iriOf( entity ) ), false );
	}

	/**
	 * Loads an entity by its IRI.
	 * 
	 * @param type the entity class
	 * @param iri the IRI
	 * @param fetch the relations to load, as dotted paths
	 * @return the entity, or null if that IRI is not stored as that class
	 */
	public <E extends Entity> E findByIri( Class<E> type, String iri, String[] fetch )
	{
		return load( type, iri, fetchTree( fetch ) );
	}

	/**
	 * Loads all entities of a class, without relations.
	 * 
	 * @param type the entity class
	 * @return the entities
	 */
	public <E extends Entity> Set<E> findAll( Class<E> type )
	{
		return findAll( type, new AbstractSelector[0], new String[0] );
	}

	/**
	 * Loads all entities of a class.
	 * 
	 * @param type the entity class
	 * @param fetch the relations to load, as dotted paths
	 * @return the entities
	 */
	public <E extends Entity> Set<E> findAll( Class<E> type, String[] fetch )
	{
		return findAll( type, new AbstractSelector[0], fetch );
	}

	/**
	 * Loads the entities of a class that a selector keeps.
	 * 
	 * @param type the entity class
	 * @param selector the selector
	 * @param fetch the relations to load, as dotted paths
	 * @return the entities
	 */
	public <E extends Entity> Set<E> findAll( Class<E> type, AbstractSelector selector, String[] fetch )
	{
		return findAll( type, new AbstractSelector[] { selector }, fetch );
	}

	/**
	 * Loads the entities of a class that all selectors keep.
	 * 
	 * @param type the entity class
	 * @param selectors the selectors
	 * @param fetch the relations to load, as dotted paths
	 * @return the entities
	 */
	public <E extends Entity> Set<E> findAll( Class<E> type, AbstractSelector[] selectors, String[] fetch )
	{
		StringBuilder q = new StringBuilder( "SELECT DISTINCT ?s WHERE { ?s <" + RDF_TYPE + "> <"
				+ EntityReflection.getOntologyClass( type ) + "> . " );
		for( int i = 0; i < selectors.length; i++ ) {
			// Each selector gets its own variable, ?v0, ?v1 and so on, so two selectors never
			// share one by accident.
			q.append( selectors[ i ].toSparql( type, "?s", "?v" + i ) );
		}
		q.append( "}" );

		Fetch tree = fetchTree( fetch );
		Set<E> result = new HashSet<E>();
		for( SparqlQuerySolution row : query( q.toString() ) )
		{
			// Rows whose ?s is not an IRI, such as blank nodes, are skipped.
			if( row.isIri( "s" ) ) {
				E e = load( type, row.getIriFor( "s" ), tree );
				// load gives null when the IRI has no rdf:type triple for this class.
				if( e != null ) {
					result.add( e );
				}
			}
		}
		return result;
	}

	private <E extends Entity> E load( Class<E> type, String iri, Fetch fetch )
	{
		List<Statement> stored = read( iri );
		String clazz = EntityReflection.getOntologyClass( type );
		boolean found = false;
		for( Statement s : stored ) {
			// Only an IRI object equal to this class's IRI counts; a literal with the same text
			// does not.
			found |= RDF_TYPE.equals( s.predicate ) && !s.literal && clazz.equals( s.object );
		}
		if( !found ) {
			return null;
		}

		try
		{
			// Needs a no-argument constructor, which may be private.
			Constructor<E> c = type.getDeclaredConstructor();
			c.setAccessible( true );
			E entity = c.newInstance();
			setIri( entity, iri );

			for( EntityField ef : EntityReflection.loadEntityFields( type ) )
			{
				Fetch sub = fetch.children.get( ef.name );
				// Entity fields not named in the fetch tree are skipped and keep their constructed
				// value; literal fields always load. Each nested load gets the child node, so
				// recursion goes no deeper than the longest fetch path.
				if( !ef.isPrimitive && sub == null ) {
					continue;
				}
				List<Object> values = new ArrayList<Object>();
				if( ef.reverse ) {
					// The other side holds these triples, so they are found by object rather than
					// among the stored ones.
					for( SparqlQuerySolution row : query( "SELECT ?s WHERE { ?s <" + ef.predicate + "> <" + iri + "> . }" ) )
					{
						if( row.isIri( "s" ) ) {
							addValue( values, load( ef.type.asSubclass( Entity.class ), row.getIriFor( "s" ), sub ) );
						}
					}
				} else {
					for( Statement s : stored )
					{
						// The object kind must match as well: an IRI object on a literal field, or
						// a literal on an entity field, is ignored.
						if( !s.predicate.equals( ef.predicate ) || s.literal != ef.isPrimitive ) {
							continue;
						}
						// Values that fail to convert, and related IRIs not stored as the field's
						// class, come back null and addValue drops them.
						addValue( values, ef.isPrimitive ? EntityReflection.convertPrimitiveValue( ef, s.object )
								: load( ef.type.asSubclass( Entity.class ), s.object, sub ) );
					}
				}

				if( ef.isCollection ) {
					// A field typed as a List gets an ArrayList, any other collection a HashSet;
					// with no values it still gets an empty collection.
					Collection<Object> coll = List.class.isAssignableFrom( ef.field.getType() ) ? new ArrayList<Object>()
							: new HashSet<Object>();
					coll.addAll( values );
					ef.field.set( entity, coll );
				} else if( !values.isEmpty() ) {
					// A single-valued field takes the first value in the order the storage
					// returned; with none it keeps its constructed value.
					ef.field.set( entity, values.get( 0 ) );
				}
			}
			return entity;
		}
		catch( Exception e )
		{
			// Reflection and storage failures alike become an EntityException naming the IRI and
			// the class.
			throw new EntityException( "Cannot load " + iri + " as " + type.getName(), e );
		}
	}

	private static void addValue( List<Object> values, Object value )
	{
		if( value != null ) {
			values.add( value );
		}
	}

	private List<Statement> statementsOf( Entity e )
	{
		String iri = e.getIri();
		List<Statement> result = new ArrayList<Statement>();
		result.add( new Statement( iri, RDF_TYPE, EntityReflection.getOntologyClass( e.getClass() ), false ) );

		for( EntityField ef : EntityReflection.loadEntityFields( e.getClass() ) )
		{
			if( ef.reverse ) {
				continue;
			}
			Object value;
			try
			{
				value = ef.field.get( e );
			}
			catch( IllegalAccessException ex )
			{
				throw new EntityException( "Cannot read " + ef.name + " of " + iri, ex );
			}
			if( value == null ) {
				continue;
			}
			// A single value is handled as a one-element collection so both cases share the loop;
			// null elements are skipped.
			Collection<?> values = ef.isCollection ? (Collection<?>) value : Collections.singleton( value );
			for( Object v : values )
			{
				if( v == null ) {
					continue;
				}
				// String.valueOf writes booleans as "true"/"false" and ints in decimal, which
				// convertPrimitiveValue reads back.
				String object = ef.isPrimitive ? String.valueOf( v ) : ( (Entity) v ).getIri();
				if( object == null ) {
					// Related entities are not persisted here, so they must already carry an IRI.
					throw new EntityException( "Related entity in " + ef.name + " of " + iri + " has no IRI" );
				}
				result.add( new Statement( iri, ef.predicate, object, ef.isPrimitive ) );
			}
		}
		return result;
	}

	private List<Statement> read( String iri )
	{
		List<Statement> result = new ArrayList<Statement>();
		for( SparqlQuerySolution row : query( "SELECT ?p ?o WHERE { <" + iri + "> ?p ?o . }" ) )
		{
			// Any object not bound to an IRI is read as a literal with its lexical form.
			boolean isIri = row.isIri( "o" );
			result.add( new Statement( iri, row.getIriFor( "p" ), isIri ? row.getIriFor( "o" ) : row.getLiteralFor( "o" ), !isIri ) );
		}
		return result;
	}

	private SparqlQueryResults query( String query )
	{
		Logging.debug( getClass(), "Entity query: " + query );
		return storage.queryForSparqlQueryResults( query );
	}

	private static <A, B> void write( DataStorage<A, B> storage, List<Statement> statements, boolean add )
	{
		// Returns before touching the storage when there is nothing to write, e.g. a merge with no
		// differences.
		if( statements.isEmpty() ) {
			return;
		}
		TripleFactory<A, B> f = storage.getTripleFactory();
		List<A> triples = new ArrayList<A>( statements.size() );
		for( Statement s : statements )
		{
			// Subject and predicate are always IRIs; only the object may be a literal.
			triples.add( f.createTriple( f.createURI( s.subject ), f.createURI( s.predicate ),
					s.literal ? f.createLiteral( s.object ) : f.createURI( s.object ) ) );
		}
		if( add ) {
			storage.addTriples( triples );
		} else {
			storage.removeTriples( triples );
		}
	}

	private static String iriOf( Entity entity )
	{
		if( entity.getIri() == null ) {
			throw new EntityException( "Entity of " + entity.getClass().getName() + " has no IRI" );
		}
		return entity.getIri();
	}

	private static IIriGenerator generator( Class<?> type )
	{
		IriGenerator annotation = type.getAnnotation( IriGenerator.class );
		if( annotation == null ) {
			return DEFAULT_GENERATOR;
		}
		try
		{
			// A new generator per call, built through its public no-argument constructor.
			return annotation.value().getDeclaredConstructor().newInstance();
		}
		catch( Exception e )
		{
			throw new EntityException( "Cannot create IRI generator of " + type.getName(), e );
		}
	}

	private static void setIri( Entity entity, String iri )
	{
		try
		{
			// Called reflectively with access forced, so setIri need not be public.
			Method m = Entity.class.getDeclaredMethod( "setIri", String.class );
			m.setAccessible( true );
			m.invoke( entity, iri );
		}
		catch( Exception e )
		{
			throw new EntityException( "Cannot set IRI " + iri, e );
		}
	}

	private static Fetch fetchTree( String[] paths )
	{
		Fetch root = new Fetch();
		for( String path : paths )
		{
			Fetch node = root;
			// Splits on literal dots: "permissions.context" adds permissions, then context below
			// it; paths sharing a prefix share nodes.
			for( String name : path.split( "\\." ) )
			{
				Fetch child = node.children.get( name );
				if( child == null ) {
					child = new Fetch();
					node.children.put( name, child );
				}
				node = child;
			}
		}
		return root;
	}

	/**
	 * The relations to load below one entity, by field name.
	 */
	private static final class Fetch
	{
		final Map<String, Fetch> children = new HashMap<String, Fetch>();
	}

	/**
	 * One triple of an entity, with the object as IRI or lexical form.
	 */
	private static final class Statement
	{
		final String subject;
		final String predicate;
		final String object;
		final boolean literal;

		Statement( String subject, String predicate, String object, boolean literal )
		{
			this.subject = subject;
			this.predicate = predicate;
			this.object = object;
			this.literal = literal;
		}

		String key()
		{
			// E.g. name "Bob" as a literal gives name "Bob with a quote mark, as an IRI name <Bob;
			// the marker keeps an IRI and a literal with equal text apart.
			return predicate + ( literal ? " \"" : " <" ) + object;
		}
	}
}
