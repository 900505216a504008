/*
 * Holds one route's service alert: a severity, a cause, an effect and message text for each
 * language. setMessage stores text under a language key, and getMessage reads it back, falling
 * back first to the "en" entry and then to an empty string.
 */
package com.selsalin.nextbus.data;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ServiceAlert {

	public enum Severity {
		INFO(), WARN(), ALERT();
	};
	public enum Cause {
		UNKNOWN_CAUSE(),
		OTHER_CAUSE(),
		TECHNICAL_PROBLEM(),
		STRIKE(),
		DEMONSTRATION(),
		ACCIDENT(),
		HOLIDAY(),
		WEATHER(),
		MAINTENANCE(),
		CONSTRUCTION(),
		POLICE_ACTIVITY(),
		MEDICAL_EMERGENCY();
	};
	public enum Effect {
		NO_SERVICE(),
		REDUCED_SERVICE(),
		SIGNIFICANT_DELAYS(),
		DETOUR(),
		ADDITIONAL_SERVICE(),
		MODIFIED_SERVICE(),
		OTHER_EFFECT(),
		UNKNOWN_EFFECT(),
		STOP_MOVED();
	};
	
	private String routeId;
	/**
	 * Severity stays WARN until setSeverity replaces it.
	 */
	private Severity severity = Severity.WARN;
	private Cause cause;
	private Effect effect;
	private final Map<String, String> langMessageMap = new HashMap<String, String>();
	
	public ServiceAlert() {
	}

	/**
	 * message must not be null, because replace is called on it; each "<br>" becomes ".". The key
	 * is stored unchanged, while getMessage looks it up lowercased, so only lowercase keys can be
	 * matched.
	 */
	public void setMessage(String language, String message) {
		String newMessage = message.replace("<br>", ".");
		
		langMessageMap.put(language, newMessage);
	}
	
	/**
	 * lang must not be null. For example, "FR" is looked up as "fr"; with no "fr" entry the "en"
	 * text is returned, and with neither entry the result is "".
	 */
	public String getMessage(String lang) {
		String message = langMessageMap.get( lang.toLowerCase(Locale.ROOT) );
		if ( null == message ) {
			message = langMessageMap.get( "en" );
		}
		return null == message ? "" : message;
	}

	public Cause getCause() {
		return cause;
	}

	public Effect getEffect() {
		return effect;
	}

	public String getRouteId() {
		return routeId;
	}

	public Severity getSeverity() {
		return severity;
	}

	public void setCause(Cause cause) {
		this.cause = cause;
	}

	public void setEffect(Effect effect) {
		this.effect = effect;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}
	
	public void setSeverity(Severity severity) {
		this.severity = severity;
	}

}
