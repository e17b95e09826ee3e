/*
 * Runs a login again with Login's stored account and password, passing false as the last flag.
 */
package happy;

class LoginRunnable implements Runnable {
    final Login owner;

    LoginRunnable(Login login) {
        owner = login;
    }

    public void run() {
        owner.startLogin(owner.account, owner.password, false);
    }
}
