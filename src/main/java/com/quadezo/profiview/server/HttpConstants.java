package com.quadezo.profiview.server;

/**
 * Marker of the classes that handle HTTP requests of the status service.
 */
interface HttpConstants {
}
