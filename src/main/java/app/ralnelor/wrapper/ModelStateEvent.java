package app.ralnelor.wrapper;

import app.ralnelor.model.ModuleSession;

/**
 * Version-neutral form of a module state change, handed to RalneLorListener.onModuleAvailable.
 */
public final class ModelStateEvent
{
    public final ModuleSession session;

    public ModelStateEvent(ModuleSession session)
    {
        this.session = session;
    }

    @Override
    public String toString()
    {
        return String.valueOf(session);
    }
}
