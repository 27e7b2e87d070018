/*
 * Holds the immutable outcome of a recognition: the context that was checked, a probability, an
 * optional scope and optional matched content. The shorter constructors pass null for whatever
 * they omit, so getScope and getContent may return null.
 */
package eu.cysaria.system.privacy.context.recognizer;

import eu.cysaria.system.privacy.context.IContext;

public class RecognizerResult {

	private final Scope scope;
	/**
	 * Location uses 0 for no match and 0.8 for a match.
	 */
	private final double probability;
	private final IContext detectedContext;
	private final String content;
	
	public RecognizerResult(IContext detectedContext, double probability, Scope scope, String content) {
		this.scope = scope;
		this.probability = probability;
		this.detectedContext = detectedContext;
		this.content = content;
	}
	
	public RecognizerResult(IContext detectedContext, double probability, String content) {
		this(detectedContext, probability, null, content);
	}
	
	public RecognizerResult(IContext detectedContext, double probability) {
		this(detectedContext, probability, null, null);
	}
	
	public Scope getScope() {
		return this.scope;
	}
	
	public double getProbability() {
		return this.probability;
	}
	
	public IContext getDetectedContext() {
		return this.detectedContext;
	}
	
	public String getContent() {
		return this.content;
	}
}
