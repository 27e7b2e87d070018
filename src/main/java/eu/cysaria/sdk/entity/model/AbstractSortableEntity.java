/*
 * Subclasses wrap another entity through getEntity and setEntity and carry an integer index stored
 * under a predicate; compareTo sorts them in ascending index order.
 */
package eu.cysaria.sdk.entity.model;

/*
 * Helper class for defining sortable entities.
 */
public abstract class AbstractSortableEntity<T extends Entity> extends Entity implements Comparable<AbstractSortableEntity<T>>
{
	@PredicateClass( "http://www.gambbas-ict.eu/ont/hasIndex" )
	private int index;
	
	public abstract T getEntity();
	
	public int getIndex() {
		return index;
	}

	public abstract void setEntity( T entity );

	public void setIndex( int index ) {
		this.index = index;
	}

	@Override
	public int compareTo( AbstractSortableEntity<T> o ) {
		// Integer.compareTo avoids the overflow that subtracting extreme indexes would cause.
		return Integer.valueOf( index ).compareTo( Integer.valueOf( o.index ) );
	}
}
