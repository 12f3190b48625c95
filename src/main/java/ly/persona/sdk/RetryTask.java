package ly.persona.sdk;

/**
 * Runs onAttempt on the calling thread while attempt() asks for another try, at most the given
 * number of times. onFinish always runs, so a failed try never leaves an ad loading.
 */
abstract class RetryTask<T> {

    boolean done;
    private T buffer;

    void onStart() {
    }

    abstract boolean attempt();

    abstract void onAttempt();

    void onFinish() {
    }

    T getBuffer() {
        return buffer;
    }

    void setBuffer(T buffer) {
        this.buffer = buffer;
    }

    void runWithAttempts(int attempts) {
        onStart();
        try {
            // attempt() is checked before each onAttempt and false stops early; attempts 3 gives
            // at most three onAttempt calls, and 0 gives none.
            for (int i = 0; i < attempts && attempt(); i++) {
                onAttempt();
            }
        } finally {
            onFinish();
        }
    }
}
