/*
 * Holds the login and password that a link carries; password is null when the link omits it.
 */
package cz.dorvezo.deeplink.entity;

/**
 * Account credentials from a link.
 */
public class CloudAccount {
    public final String login;
    public final String password;

    public CloudAccount(String login, String password) {
        this.login = login;
        this.password = password;
    }
}
