package com.selsalin.nextbus.data;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class TripDirectionsTest {

	@Test
	public void cyclesThroughTheDirections() {
		TripDirections directions = new TripDirections();
		directions.nextDirection();
		assertEquals(0, directions.getCurrent());
		directions.setAllDirections(new ArrayList<Integer>(Arrays.asList(4, 7)));
		assertEquals(4, directions.getCurrent());
		directions.nextDirection();
		assertEquals(7, directions.getCurrent());
		directions.nextDirection();
		assertEquals(4, directions.getCurrent());
	}
}
