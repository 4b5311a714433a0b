package joke.plugin;

/**
 * Hands a step's result to the next one.
 */
public interface BackListener<T> {
    /**
     * The result is passed on once per call; PrivacyAgreementDialog calls this once per button
     * press.
     */
    void onResult(T result);
}
