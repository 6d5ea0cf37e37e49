/*
 * Stand-in server: the one list of every part's endpoints (each part adds one line here and keeps its
 * handlers in its own class in this package).
 */
package stubserver;

final class Endpoints {

    private Endpoints() {
    }

    static void registerAll() {
        AdsEndpoints.register();
        ShopEndpoints.register();
        BaseEndpoints.register();
        SigninEndpoints.register();
        ContestEndpoints.register();
        ShellEndpoints.register();
        AdsdkEndpoints.register();
    }
}
