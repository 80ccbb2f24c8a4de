package app.training;

/**
 * notifyChanged carries no payload, so a listener re-reads whatever state it needs.
 */
public interface StateListener {

    public void notifyChanged();
}
