/*
 * Two network states passed to listeners: none, or connected.
 */
package cz.dorvezo.libsoftphone.network;

public enum Network {
    None, Connected
}
