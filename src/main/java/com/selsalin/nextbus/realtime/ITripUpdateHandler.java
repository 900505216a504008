package com.selsalin.nextbus.realtime;

/**
 * Made by AbstractRtServiceFactory; the library has no implementation and calls no member.
 */
public interface ITripUpdateHandler {
}
