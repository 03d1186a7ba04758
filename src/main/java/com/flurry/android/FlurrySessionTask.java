/*
 * Deferred session step: when run, it initializes the agent if its initialized flag is false, then
 * counts a session for the context using the stored start flag.
 */
package com.flurry.android;

import android.content.Context;

final class FlurrySessionTask
    implements Runnable
{

    FlurrySessionTask(FlurryAgent agent, Context context, boolean start)
    {
        this.agent = agent;
        this.context = context;
        this.start = start;
    }

    public final void run()
    {
        if(!agent.initialized)
            FlurryAgent.initialize(agent, context);
        FlurryAgent.countSession(agent, context, start);
    }

    private FlurryAgent agent;
    private Context context;
    private boolean start;
}
