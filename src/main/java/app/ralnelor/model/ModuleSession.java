package app.ralnelor.model;

/**
 * What the platform reports through RalneLorCallback.onModuleAvailable: a change of the module's
 * sound model state.
 */
public interface ModuleSession
{
}
