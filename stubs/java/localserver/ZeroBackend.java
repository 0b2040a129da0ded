package localserver;

/** The app's own backend (ApiHelper.HOST_ZERO and the ads host) on the local server (see LocalServer). */
final class ZeroBackend {
    private ZeroBackend() {
    }

    static void install(LocalServer server) {
    }
}
