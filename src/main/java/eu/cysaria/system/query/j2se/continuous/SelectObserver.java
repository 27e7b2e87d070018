/*
 * Sends each result row of a continuous SELECT query to one subscriber's remote query processor as
 * a JSON object. CqelsProcessorForJ2SE creates one observer per registration through the
 * three-argument constructor, which looks up the remote processor once. Unregistration matches
 * observers by pseudonym, sets the stop flag and then checks isStopped on all listeners.
 */
package eu.cysaria.system.query.j2se.continuous;

import com.hp.hpl.jena.sparql.core.Var;

import eu.cysaria.data.user.Pseudonym;
import eu.cysaria.system.communication.query.IContQueryProcessor;

import java.util.Iterator;

import org.pelsarix.cqels.data.Mapping;
import org.pelsarix.cqels.engine.ContinuousListener;
import org.pelsarix.cqels.engine.ExecContext;
import org.json.simple.JSONObject;

public class SelectObserver implements ContinuousListener {
	CqelsProcessorForJ2SE cp;
	ExecContext context;
	IContQueryProcessor qpp;
	Pseudonym remoteDevice;
	boolean stopUpdating;
	String testUser;
	@SuppressWarnings("unused")
	String queryId;

	public SelectObserver(CqelsProcessorForJ2SE cp, String subscriberId, String queryId) {
		this.cp = cp;
		this.context = cp.getContext();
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


	/**
	 * This constructor sets no cp, remoteDevice or qpp, so only the string-based isWorkingFor and
	 * the stop flag work on an observer built this way.
	 */
	public SelectObserver(ExecContext cx) {
		context = cx;
		this.testUser = "";
		this.stopUpdating = false;
	}

	@Override
	public void update(Mapping mapping) {
		if (this.stopUpdating)
			return;
		JSONObject jsResult = new JSONObject();

		Iterator<Var> it = mapping.vars();

		// Each variable of the mapping is decoded through the engine into its node and stored as
		// text under that variable, giving one JSON object per result row.
		while (it.hasNext()) {
			Var next = it.next();
			jsResult.put(next, context.engine().decode(mapping.get(next)).toString());
		}
		// Delivery errors are printed and not rethrown to the engine.
		try {
			this.qpp.updateResult(jsResult.toJSONString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setRemoteUser(String user) {
		this.testUser = user;
	}

	public boolean isWorkingFor(String user) {
		return this.testUser != null && this.testUser.equals(user);
	}

	public boolean isWorkingFor(Pseudonym device) {
		return this.remoteDevice.asString().equals(device.asString());
	}

	public void stopUpdating() {
		this.stopUpdating = true;
	}
	public boolean isStopped() {
		return this.stopUpdating;
	}
}
