/*
 * Declares an empty class with no fields or methods.
 */
package com.solsaro.monitor.services;

public class LocationServiceDae {
}
