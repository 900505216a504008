/*
 * Gives a context-bound selector that turns a realtime agent id into its icon drawable.
 */
package com.selsalin.nextbus.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.selsalin.nextbus.lib.R;

/**
 * The icons of the realtime agents (the keys of bus_service_provider.json).
 */
public class AgentIconFactory
{
    public static AgentDrawableSelector createAgentDrawableSelector(Context context)
    {
        return new AgentDrawableSelector(context);
    }

    public static class AgentDrawableSelector
    {
        /**
         * The context used to load the drawables; the selector holds it for as long as the
         * selector lives.
         */
        private final Context context;

        private AgentDrawableSelector(Context context)
        {
            this.context = context;
        }

        /**
         * The icon of agents 1 to 5, null for any other.
         */
        public Drawable getRouteDisplayIcon(int agentId)
        {
            // Agent id n maps to icons[n - 1], so id 3 gives ic_agent_3. The range check below
            // sends 0, negatives and 6 upwards to null.
            int[] icons = {R.drawable.ic_agent_1, R.drawable.ic_agent_2, R.drawable.ic_agent_3,
                           R.drawable.ic_agent_4, R.drawable.ic_agent_5};
            if (agentId < 1 || agentId > icons.length)
            {
                return null;
            }
            return context.getDrawable(icons[agentId - 1]);
        }
    }
}
