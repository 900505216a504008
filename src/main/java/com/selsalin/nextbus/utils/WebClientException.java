package com.selsalin.nextbus.utils;

/**
 * A feed answered with an error.
 */
public class WebClientException extends Exception {

	private static final long serialVersionUID = 1L;

	public WebClientException() {
	}
}
