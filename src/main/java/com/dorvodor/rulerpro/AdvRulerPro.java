package com.dorvodor.rulerpro;

import com.dorvodor.ruler.AdvRuler;

/**
 * Paid build: clears FREE_VERSION and supplies its own analytics key.
 */
public class AdvRulerPro extends AdvRuler {
	private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY"; //$NON-NLS-1$

	/**
	 * The constructor to set the free version to false
	 */
	public AdvRulerPro() {
		FREE_VERSION = false;
	}
	
	protected String getFlurryApiKey() {
		return FLURRY_API_KEY;
	}
	
}
