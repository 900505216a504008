package com.selsalin.nextbus.realtime.nextbus;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Selects the vehicles travelling one of the requested directions.
 */
public class NextBusDataHandler
{
    private static final Pattern DIRECTION = Pattern.compile("[^_]*_(\\d+)_.*");

    private final Set<Integer> directionIds;

    public NextBusDataHandler(Set<Integer> directionIds) {
        this.directionIds = directionIds;
    }

    /**
     * The direction is the number between the first two underscores, e.g. "504_1_504A" -> 1.
     * A vehicle without one is on no requested direction.
     */
    public boolean isRequestedDirection(String dirTag)
    {
        if (dirTag == null)
        {
            return false;
        }
        Matcher matcher = DIRECTION.matcher(dirTag);
        return matcher.matches() && directionIds.contains(Integer.valueOf(matcher.group(1)));
    }
}
