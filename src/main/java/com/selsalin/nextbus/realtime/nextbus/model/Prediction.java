/*
 * Immutable pair of a seconds value and a minutes value for one predicted arrival; toString shows
 * only the minutes, as "min-5".
 */
package com.selsalin.nextbus.realtime.nextbus.model;

import java.io.Serializable;

public class Prediction implements Serializable
{
    private static final long serialVersionUID = 2232363680344845611L;
    private int seconds;
    private int min;

    public Prediction(int s, int m) {
        seconds = s;
        min = m;
    }

    @Override
    public String toString() {
        return "min-" + min;
    }

    public int getMin() {
        return min;
    }

    public int getSeconds() {
        return seconds;
    }
}
