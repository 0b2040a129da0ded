package localserver;

/** The print shop's server (BaseApiClient, HttpUtils) on the local server (see LocalServer). */
final class ShopBackend {
    private ShopBackend() {
    }

    static void install(LocalServer server) {
    }
}
