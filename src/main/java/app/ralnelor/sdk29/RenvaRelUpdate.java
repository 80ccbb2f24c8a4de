package app.ralnelor.sdk29;

import app.ralnelor.model.ModuleSession;

/**
 * The sound model update event of the Q platform (StatusListenerHolderQ). That platform type is
 * gone from newer SDKs, so it is held as an Object.
 */
public final class RenvaRelUpdate implements ModuleSession
{
    public final Object event;

    public RenvaRelUpdate(Object event)
    {
        this.event = event;
    }

    @Override
    public String toString()
    {
        return String.valueOf(event);
    }
}
