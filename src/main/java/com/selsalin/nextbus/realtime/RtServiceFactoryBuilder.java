/*
 * Gives callers a new RtServiceFactory typed as the abstract factory.
 */
package com.selsalin.nextbus.realtime;

import android.content.Context;

public class RtServiceFactoryBuilder {

    public static AbstractRtServiceFactory create(Context context) {
        return new RtServiceFactory(context);
    }
}
