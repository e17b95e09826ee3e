/*
 * Shows the login loading dialog with its waiting message.
 */
package happy;

class LoginProgressRunnable implements Runnable {
    final Login owner;

    LoginProgressRunnable(Login login) {
        owner = login;
    }

    public void run() {
        owner.showLoading("正在登录,请稍候…");
    }
}
