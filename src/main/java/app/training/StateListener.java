package app.training;

/**
 * clear carries no payload, so a listener re-reads whatever state it needs.
 */
public interface StateListener {

    public void clear();
}
