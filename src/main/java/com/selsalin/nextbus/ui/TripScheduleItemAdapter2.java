package com.selsalin.nextbus.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.selsalin.nextbus.data.Time;

import java.util.List;

/**
 * One line per departure time of a trip.
 */
public class TripScheduleItemAdapter2 extends ArrayAdapter<Time>
{
    public TripScheduleItemAdapter2(Context context, List<Time> times)
    {
        super(context, android.R.layout.simple_list_item_1, times);
    }
}
