package com.flurry.android;

import android.content.Context;

final class FlurrySessionTask
    implements Runnable
{

    FlurrySessionTask(FlurryAgent flurryagent, Context context, boolean flag)
    {
        agent = flurryagent;
        this.context = context;
        this.flag = flag;
    }

    public final void run()
    {
        if(!agent.u_2)
            FlurryAgent.access$800(agent, context);
        FlurryAgent.access$1000(agent, context, flag);
    }

    private FlurryAgent agent;
    private Context context;
    private boolean flag;
}
