package zenvario;

/**
 * Holds the shared {@link CountdownTimer}.
 */
public abstract class ZenvaRioHolder {

    /** Shared {@link CountdownTimer} instance. */
    public static final CountdownTimer INSTANCE = new CountdownTimer();
}
