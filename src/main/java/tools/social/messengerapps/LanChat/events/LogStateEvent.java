/*
 * Pairs a user name with a login flag, true for a log-in and false otherwise.
 */
package tools.social.messengerapps.LanChat.events;

public class LogStateEvent {

    private String userName;
    private boolean login;

    public LogStateEvent(String userName, boolean login) {
        this.userName = userName;
        this.login = login;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isLogin() {
        return login;
    }
}
