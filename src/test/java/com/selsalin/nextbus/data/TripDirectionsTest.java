/*
 * Checks how TripDirections cycles. Before any list is set, the current direction is 0, even after
 * nextDirection. Once a list is set, it starts at the first entry and wraps from the last back to
 * the first. Setting a new list, even a shorter one partway through a cycle, restarts at that
 * list's first entry.
 */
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

	@Test
	public void aShorterListStartsAgainAtItsFirstDirection() {
		TripDirections directions = new TripDirections();
		directions.setAllDirections(new ArrayList<Integer>(Arrays.asList(4, 7, 9)));
		directions.nextDirection();
		directions.nextDirection();
		directions.setAllDirections(new ArrayList<Integer>(Arrays.asList(1, 2)));
		assertEquals(1, directions.getCurrent());
	}
}
