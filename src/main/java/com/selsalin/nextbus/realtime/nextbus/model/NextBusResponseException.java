package com.selsalin.nextbus.realtime.nextbus.model;

/**
 * The feed answered with its "Error" element; the message is the error's content.
 */
public class NextBusResponseException extends Exception
{
    private static final long serialVersionUID = 1L;

    public NextBusResponseException(String message) {
        super(message);
    }
}
