/*
 * Holds one shared constant, the root URL of the server.
 */
package com.solsaro.monitor.net;

public interface ServerConfig {
    String BASE_URL = "https://api.example/";
}
