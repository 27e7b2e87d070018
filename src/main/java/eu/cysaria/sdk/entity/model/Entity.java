package eu.cysaria.sdk.entity.model;

/*
 * Base class for entities, holding the entity IRI.
 */
public class Entity
{
	/**
	 * Null until an IRI is assigned; the setter is protected so only subclasses in this package
	 * tree set it.
	 */
	private String iri;

	/*
	 * Gets the entity IRI name.
	 */
	public String getIri() {
		return iri;
	}

	/*
	 * Sets the entity IRI name.
	 */
	protected void setIri( String iri ) {
		this.iri = iri;
	}
}
