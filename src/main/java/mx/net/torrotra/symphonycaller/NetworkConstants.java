package mx.net.torrotra.symphonycaller;

/**
 * Marks the classes that speak in the network codes of ConnectivityMonitor and StatusBar:
 * connection type -1 none, 1 wifi, 2 mobile data; signal level -1 unknown, 0 to 2.
 */
public interface NetworkConstants {
}
