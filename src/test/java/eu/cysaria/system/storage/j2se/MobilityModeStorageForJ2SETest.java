/*
 * Checks that the J2SE mobility mode storage returns an empty string for an unknown user, keeps
 * only the mode with the newest time, and stores that time as a triple that the semantic storage
 * can query.
 */
package eu.cysaria.system.storage.j2se;

import static org.junit.Assert.assertEquals;

import eu.cysaria.sdk.data.SparqlQueryResults;

import org.junit.Test;

public class MobilityModeStorageForJ2SETest {

	private static final String USER = "http://example.org/user/1";

	@Test
	public void keepsTheLatestModeWithItsTime() {
		SemanticDataStorageForJ2SE sds = new SemanticDataStorageForJ2SE();
		MobilityModeStorageForJ2SE storage = new MobilityModeStorageForJ2SE(sds);
		assertEquals("", storage.getMobilityMode(USER));

		storage.setMobilityMode(USER, "walk", 100L);
		storage.setMobilityMode(USER, "bus", 200L);
		// An older mode does not replace a newer one.
		storage.setMobilityMode(USER, "car", 150L);
		assertEquals("bus", storage.getMobilityMode(USER));

		// Reads the time through the mode node; exactly one row holding "200" shows that only the
		// newest mode's time is stored and the older "car" was ignored.
		SparqlQueryResults times = sds.queryForSparqlQueryResults("SELECT ?t WHERE { <" + USER
				+ "> <http://cysaria.eu/mobilityMode> ?m . ?m <http://cysaria.eu/time> ?t }");
		assertEquals(1, times.size());
		assertEquals("200", times.iterator().next().getLiteralFor("t"));
	}
}
