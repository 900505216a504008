package com.selsalin.nextbus.data;

import java.util.ArrayList;
import java.util.List;

public class TripDirections {

	private List<Integer> allDirections = new ArrayList<Integer>();
	private int current = 0;
	
	public TripDirections() {
	}
	
	public int size() {
		return allDirections.size();
	}
	
	/**
	 * Cycles through directions and wraps back to index 0. Does nothing when the list is empty.
	 */
	public void nextDirection() {
		
		if ( allDirections.isEmpty() ) {
			return;
		}
		
		++current;
		if ( current >= allDirections.size() ) {
			current = 0;
		}		
	}
	
	public int getCurrent() {
		// With no directions, 0 is returned.
		if ( allDirections.isEmpty() ) {
			return 0;
		}
		return allDirections.get(current);
	}

	public void setAllDirections(List<Integer> directions) {
		// Keeps a reference to the caller's list. The current index is kept while it is inside the
		// new list, else it goes back to 0.
		allDirections = directions;
		if ( current >= allDirections.size() ) {
			current = 0;
		}
	}
	
}
