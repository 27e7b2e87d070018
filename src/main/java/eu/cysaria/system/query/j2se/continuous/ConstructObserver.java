/*
 * Forwards the triples produced by a continuous CONSTRUCT query to one subscriber's remote query
 * processor. CqelsProcessorForJ2SE creates one observer per registration, and the constructor
 * looks up the remote processor once. When a query is unregistered, the processor matches
 * observers by pseudonym, calls stopUpdating on them and then checks isStopped on every listener.
 */
package eu.cysaria.system.query.j2se.continuous;

import com.hp.hpl.jena.graph.Triple;

import eu.cysaria.data.user.Pseudonym;
import eu.cysaria.system.communication.query.IContQueryProcessor;

import java.util.List;

import org.pelsarix.cqels.engine.ConstructListener;
import org.pelsarix.cqels.util.TripleUtils;

public class ConstructObserver extends ConstructListener{

	CqelsProcessorForJ2SE cp;
	Pseudonym remoteDevice;
	IContQueryProcessor qpp;
	boolean stopUpdating;
	String testUser;
	@SuppressWarnings("unused")
	String queryId;

	public ConstructObserver(CqelsProcessorForJ2SE cp, String subscriberId,
			String queryId) {
		super(cp.getContext());
		this.cp = cp;
		this.remoteDevice = new Pseudonym(subscriberId);
		initProxy();
		this.stopUpdating = false;
		this.queryId = queryId;
	}

	private void initProxy() {
		try {
			this.qpp = cp.resolveContQueryProcessor(remoteDevice);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void update(List<Triple> graph) {
		// If the lookup in initProxy failed, qpp stays null and every update is dropped; once
		// stopUpdating has been called, no more triples are sent.
		if (this.stopUpdating || this.qpp == null)
			return;

		for (Triple triple : graph) {
			// Each triple is sent as its own string, so a graph of three triples gives three
			// updateResult calls.
			this.qpp.updateResult(TripleUtils.toString(triple));
		}

	}

	public void setRemoteUser(String user) {
		this.testUser = user;
	}

	public boolean isWorkingFor(String user) {
		return this.testUser != null && this.testUser.equals(user);
	}

	public boolean isWorkingFor(Pseudonym user) {
		return this.remoteDevice.asString().equals(user.asString());
	}

	public void stopUpdating() {
		this.stopUpdating = true;
	}

	public boolean isStopped() {
		return this.stopUpdating;
	}

}
