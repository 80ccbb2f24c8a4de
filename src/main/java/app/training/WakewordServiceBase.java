package app.training;

// Empty marker type; only used to select a WakewordBinder constructor.
public abstract class WakewordServiceBase
{
}
